// Served for #moj_import <minecraft:dynamictransforms.glsl>: the block that CloudProgram fills.
layout(std140) uniform DynamicTransforms {
    mat4 ModelViewMat;
    vec4 ColorModulator;
    vec3 ModelOffset;
    mat4 TextureMat;
};
