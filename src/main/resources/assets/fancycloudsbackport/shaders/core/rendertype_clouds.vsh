#version 330

#moj_import <minecraft:fog.glsl>
#moj_import <minecraft:dynamictransforms.glsl>
#moj_import <minecraft:projection.glsl>

// Three texels a face, as CloudRenderer.encodeFace writes them: x >> 1, z >> 1, flags.
uniform isamplerBuffer CloudFaces;

layout(std140) uniform CloudInfo {
    vec4 CloudColor;
    vec3 CloudOffset;
    vec3 CellSize;
};

out float sphericalVertexDistance;
out vec4 vertexColor;

const int FLAG_INSIDE_FACE = 16;
const int FLAG_USE_TOP_COLOR = 32;

// The corners of each face of the unit box, by Direction (down, up, north, south, west, east),
// counter-clockwise seen from outside the box, so that culling keeps the faces turned to the camera.
const vec3 CORNERS[24] = vec3[](
        vec3(0, 0, 0), vec3(1, 0, 0), vec3(1, 0, 1), vec3(0, 0, 1),
        vec3(0, 1, 0), vec3(0, 1, 1), vec3(1, 1, 1), vec3(1, 1, 0),
        vec3(0, 0, 0), vec3(0, 1, 0), vec3(1, 1, 0), vec3(1, 0, 0),
        vec3(0, 0, 1), vec3(1, 0, 1), vec3(1, 1, 1), vec3(0, 1, 1),
        vec3(0, 0, 0), vec3(0, 0, 1), vec3(0, 1, 1), vec3(0, 1, 0),
        vec3(1, 0, 0), vec3(1, 1, 0), vec3(1, 1, 1), vec3(1, 0, 1));

// Top brightest, bottom darkest, the sides between.
const float SHADE[6] = float[](0.7, 1.0, 0.8, 0.8, 0.9, 0.9);

void main() {
    int face = gl_VertexID / 4;
    int corner = gl_VertexID % 4;
    int flags = texelFetch(CloudFaces, face * 3 + 2).r & 0xFF;
    // The odd bits of x and z ride in the flags byte.
    int x = texelFetch(CloudFaces, face * 3).r * 2 + ((flags & 0x80) != 0 ? 1 : 0);
    int z = texelFetch(CloudFaces, face * 3 + 1).r * 2 + ((flags & 0x40) != 0 ? 1 : 0);
    int direction = flags & 7;
    if ((flags & FLAG_INSIDE_FACE) != 0) {
        // Reversed winding, so that an inside face shows from within the cell.
        corner = (4 - corner) % 4;
    }

    vec3 pos = (vec3(x, 0, z) + CORNERS[direction * 4 + corner]) * CellSize + CloudOffset;
    gl_Position = ProjMat * ModelViewMat * vec4(pos, 1.0);
    sphericalVertexDistance = fog_spherical_distance(pos);

    float shade = (flags & FLAG_USE_TOP_COLOR) != 0 ? SHADE[1] : SHADE[direction];
    // Fades the clouds out over the outer half of the cloud distance.
    float fade = 1.0 - linear_fog_value(length(pos.xz), FogCloudsEnd * 0.5, FogCloudsEnd);
    vertexColor = vec4(CloudColor.rgb * shade, CloudColor.a * fade);
}
