// Stand-in for Minecraft's com.mojang.blaze3d.vertex.PoseStack: a stack of 2D scale+translate
// poses (z is ignored, nothing is rotated in the GUI).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<float[]> saved = new ArrayDeque<>();
    /** scaleX, scaleY, translateX, translateY. */
    private float[] pose = {1, 1, 0, 0};

    public void pushPose() {
        saved.push(pose.clone());
    }

    public void popPose() {
        pose = saved.pop();
    }

    public void translate(float x, float y, float z) {
        pose[2] += pose[0] * x;
        pose[3] += pose[1] * y;
    }

    public void scale(float x, float y, float z) {
        pose[0] *= x;
        pose[1] *= y;
    }

    /** Screen x of a point drawn at x under the current pose. */
    public float mapX(float x) {
        return pose[2] + pose[0] * x;
    }

    public float mapY(float y) {
        return pose[3] + pose[1] * y;
    }
}
