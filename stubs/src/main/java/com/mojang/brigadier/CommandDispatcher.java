// Stand-in for the host's CommandDispatcher: only the members brabemex uses.
package com.mojang.brigadier;

public class CommandDispatcher<S> {
}
