#version 330

#moj_import <minecraft:fog.glsl>

in float sphericalVertexDistance;
in vec4 vertexColor;

out vec4 fragColor;

void main() {
    float fog = linear_fog_value(sphericalVertexDistance, FogEnvironmentalStart, FogEnvironmentalEnd);
    fragColor = vec4(mix(vertexColor.rgb, FogColor.rgb, fog * FogColor.a), vertexColor.a);
}
