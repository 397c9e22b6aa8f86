// Stand-in for the host's CommandDispatcher: parses a command line against the registered tree and runs it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, source -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        // Returns the node now in the tree, which after a merge is a new node; Brigadier returns
        // the built node itself.
        return root.getChild(node.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Parsed<S> parsed = parseNodes(root, new StringReader(input), source, new HashMap<>());
        if (parsed.error != null) {
            throw parsed.error;
        }
        return parsed.node.getCommand().run(new CommandContext<>(source, input, parsed.arguments));
    }

    private record Parsed<S>(CommandNode<S> node, Map<String, Object> arguments, CommandSyntaxException error) {
    }

    // Walks the tree from node: literals are tried before arguments, and the first complete, runnable parse wins.
    private Parsed<S> parseNodes(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) {
        int start = reader.getCursor();
        if (!reader.canRead()) {
            if (node != root && node.getCommand() != null) {
                return new Parsed<>(node, arguments, null);
            }
            CommandSyntaxException error = new CommandSyntaxException("Unknown or incomplete command", reader.getString(), start);
            return new Parsed<>(node == root ? null : node, arguments, error);
        }
        if (node != root) {
            if (reader.peek() != ' ') {
                return new Parsed<>(null, arguments, new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader.getString(), start));
            }
            reader.skip();
            start = reader.getCursor();
        }
        CommandSyntaxException firstError = null;
        List<CommandNode<S>> ordered = new ArrayList<>();
        node.getChildren().stream().filter(CommandNode::isLiteral).forEach(ordered::add);
        node.getChildren().stream().filter(child -> !child.isLiteral()).forEach(ordered::add);
        // A child literal that matches the next word is tried first, and if it fails the argument
        // children are still tried; Brigadier tries only that literal when one matches.
        for (CommandNode<S> child : ordered) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            Map<String, Object> childArguments = new HashMap<>(arguments);
            if (child.isLiteral()) {
                if (!reader.readUnquotedString().equals(child.getName())) {
                    continue;
                }
            } else {
                try {
                    childArguments.put(child.getName(), child.getType().parse(reader));
                } catch (CommandSyntaxException e) {
                    if (firstError == null) {
                        firstError = e;
                    }
                    continue;
                }
            }
            Parsed<S> parsed = parseNodes(child, reader, source, childArguments);
            if (parsed.error == null) {
                return parsed;
            }
            if (firstError == null) {
                firstError = parsed.error;
            }
        }
        reader.setCursor(start);
        if (firstError == null) {
            int end = start + reader.readUnquotedString().length();
            firstError = new CommandSyntaxException(node == root ? "Unknown or incomplete command" : "Incorrect argument for command", reader.getString(), end);
        }
        return new Parsed<>(null, arguments, firstError);
    }
}
