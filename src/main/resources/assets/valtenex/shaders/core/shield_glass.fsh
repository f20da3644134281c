#version 150

// Placeholder: the facet colour; the halo pass (PassMode 1) fades out toward the rim.
uniform float PassMode;
uniform float BreakHeat;

in vec2 texCoord;
in vec4 vertexColor;
in vec3 normal;

out vec4 fragColor;

void main() {
    float rim = PassMode == 1.0 ? 1.0 - texCoord.x : 1.0;
    fragColor = vec4(mix(vertexColor.rgb, vec3(1.0), BreakHeat), vertexColor.a * rim);
}
