// Stand-in for the dedicated server's entry point: boots the mod on the stand-in host, then runs console lines as the one player.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.neoforged.api.distmarker.Dist;

public final class Main {
    private Main() {
    }

    // Options: --player-not-op makes the joining player a plain player.
    public static void main(String[] args) throws Exception {
        Host.boot(Dist.DEDICATED_SERVER, !List.of(args).contains("--player-not-op"));
        System.out.println("Server started; Player joined. Type commands (a leading / is optional), `tick N`, end of input stops.");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = console.readLine(); line != null; line = console.readLine()) {
            System.out.println("> " + line);
            try {
                Host.runLine(line);
            } catch (RuntimeException e) {
                // The real server would stop on an error in a tick; the console reports it and reads on.
                e.printStackTrace(System.out);
            }
        }
    }
}
