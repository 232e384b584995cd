// Served for #moj_import <minecraft:globals.glsl>: the block that CloudProgram fills.
layout(std140) uniform Globals {
    vec2 ScreenSize;
    float GlintAlpha;
    float GameTime;
    int MenuBlurRadius;
};
