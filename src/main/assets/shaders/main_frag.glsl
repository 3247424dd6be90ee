precision mediump float;

uniform vec3 uLightPosition;
uniform vec4 uLightColor;
uniform vec4 uKA;
uniform vec4 uKD;
uniform vec4 uKS;
uniform float uShininess;
uniform sampler2D uTexture;
uniform int uUseTexture;
uniform int uUseLights;

varying vec3 fPosition;
varying vec3 fNormal;
varying vec2 fTexCoord;

void main() {
    vec4 base = uKD;
    vec4 ambient = uKA;
    // A texture's colour takes the place of KD and is scaled by KA for the ambient term.
    if (uUseTexture == 1) {
        base = texture2D(uTexture, fTexCoord);
        ambient *= base;
    }
    if (uUseLights == 1) {
        vec3 n = normalize(fNormal);
        vec3 l = normalize(uLightPosition - fPosition);
        vec3 v = normalize(-fPosition);
        float diffuse = max(dot(n, l), 0.0);
        float specular = diffuse > 0.0 ? pow(max(dot(reflect(-l, n), v), 0.0), uShininess) : 0.0;
        vec3 colour = ambient.rgb * uLightColor.rgb + base.rgb * diffuse * uLightColor.rgb
                + uKS.rgb * specular * uLightColor.rgb;
        gl_FragColor = vec4(colour, base.a);
    } else {
        // Unlit HUD shapes (2) show their KA, other unlit shapes their KD.
        gl_FragColor = uUseLights == 2 ? ambient : base;
    }
}
