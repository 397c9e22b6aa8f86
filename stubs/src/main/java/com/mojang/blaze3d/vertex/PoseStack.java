// Stand-in for the host's PoseStack: the 3D transform stack, which holds nothing since nothing is drawn.
package com.mojang.blaze3d.vertex;

public class PoseStack {
}
