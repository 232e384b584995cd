#version 150

// The stand-in's vanilla transparency program: lays the clouds over the main image.
uniform sampler2D DiffuseSampler;
uniform sampler2D CloudsSampler;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec4 clouds = texture(CloudsSampler, texCoord);
    fragColor = vec4(mix(texture(DiffuseSampler, texCoord).rgb, clouds.rgb, clouds.a), 1.0);
}
