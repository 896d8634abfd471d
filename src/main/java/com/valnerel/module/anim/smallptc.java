/*
 * Holds one particle's motion, size, rotation, life and color index; update advances one frame.
 */
package com.valnerel.module.anim;

class smallptc {
    final static float fmin = 0.2f;
    final static float rainbow[] = {1, 0.2f, 0.2f,
            1, 1, 0.2f,
            0.2f, 1, 0.2f,
            0.2f, 1, 1,
            0.2f, 0.2f, 1,
            1, 0.2f, 1,
            1, 0.2f, 0.2f,};

    public float x, y, vx, vy, rad;
    public float life = 3.1f, diffuse = 0;
    public float rot, rotspeed;
    public int txuid;

    /**
     * Blends neighboring rainbow entries: 2.5 mixes (0.2,1,0.2) and (0.2,1,1) into (0.2,1,0.6);
     * the last entry repeats red, so 5.x wraps.
     */
    public static void getcolor(float findex, float od[]) // fast diff
    {
        int fi = (int) findex;
        float frc = findex - fi;
        float ifrc = 1 - frc;
        fi *= 3;
        od[0] = rainbow[fi] * ifrc + rainbow[fi + 3] * frc;
        od[1] = rainbow[fi + 1] * ifrc + rainbow[fi + 4] * frc;
        od[2] = rainbow[fi + 2] * ifrc + rainbow[fi + 5] * frc;

    }

    public void getrot(float c[]) {
        c[3] = c[0] = (float) Math.cos(rot);
        c[1] = (float) Math.sin(rot);
        c[2] = -c[1];
    }

    public float getalpha() {
        float f;
        f = (float) Math.sin(life);
        return f;
    }

    public void update() {
        rot += rotspeed;
        life -= 0.03f;
        rad += 0.0001f;
        x += vx;
        y += vy;
        vx *= 0.98f;
        vy *= 0.98f;
    }

}
