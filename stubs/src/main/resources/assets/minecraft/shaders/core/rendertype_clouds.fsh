#version 150

// The stand-in's vanilla-style cloud fragment shader.
uniform vec4 ColorModulator;

in vec4 vertexColor;

out vec4 fragColor;

void main() {
    fragColor = vertexColor * ColorModulator;
}
