// Served for #moj_import <minecraft:projection.glsl>: the block that CloudProgram fills.
layout(std140) uniform Projection {
    mat4 ProjMat;
};
