uniform mat4 uMVPMatrix;
uniform mat4 uModelMatrix;
uniform float uPointSize;

attribute vec4 vPosition;
attribute vec3 vNormal;
attribute vec2 vTexCoord;

varying vec3 fPosition;
varying vec3 fNormal;
varying vec2 fTexCoord;

void main() {
    fPosition = vec3(uModelMatrix * vPosition);
    fNormal = normalize(vec3(uModelMatrix * vec4(vNormal, 0.0)));
    fTexCoord = vTexCoord;
    gl_PointSize = uPointSize;
    gl_Position = uMVPMatrix * vPosition;
}
