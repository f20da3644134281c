#version 150

// Placeholder: the copied scene colour, shifted a little by time.
uniform sampler2D SceneColor;
uniform float Time;

in vec2 texCoord;
in vec4 params;

out vec4 fragColor;

void main() {
    fragColor = vec4(texture(SceneColor, texCoord + 0.002 * sin(Time)).rgb, params.a);
}
