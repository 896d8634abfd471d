/*
 * Renders a particle burst with GLES20: while awake, each frame emits one textured, rainbow-tinted
 * particle on a small circle that orbits the last touch point, then moves, draws and ages every
 * live particle. SetCenterPosition maps screen pixels to normalized coordinates, and
 * onSurfaceChanged redoes that mapping for the new size. onSurfaceCreated must run before any
 * frame, because DrawRect reads the vertex buffers it builds and the shader it loads. Each
 * particle is drawn as one blended quad through ShaderPack uniforms, and it is removed once its
 * life drops below zero.
 */
package com.valnerel.module.anim;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.valnerel.launcher3.R;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class FlowerRender implements GLSurfaceView.Renderer {
    final float emtrad = 0.19f; // 发射半径
    final float angleplus = 0.05f; // 每次变化的角度
    /**
     * Advances by angleplus on each born call and wraps at 2π, so the emitter circles the center
     * about once every 126 frames (2π / 0.05).
     */
    float emtangle = 0; // 当前角度
    /**
     * Touch center in normalized coordinates, with x premultiplied by the aspect ratio and y
     * flipped so that up is positive.
     */
    float[] touchcnt = {0, 0};
    /**
     * Starts true, so nothing spawns until SetCenterPosition; Stop only halts spawning, and live
     * particles still fade out.
     */
    boolean sleeping = true;
    float touchpsx = 0, touchpsy = 0;
    private Context m_ctx;
    final int[] txuname = {R.drawable.m0,
            R.drawable.m1,
            R.drawable.m2,
            R.drawable.m3,};
    /**
     * Defaults to 320x320 until onSurfaceChanged supplies the real size.
     */
    float scrx = 320, scry = 320, scraspect = 1.0f;
    /**
     * Integer keys that map shader uniforms into ShaderPack.mapUni.
     */
    final int upTXU0 = 0, upTXU1 = 1, upTXU2 = 2, upTXU3 = 3, upSclTrn = 4, upDif = 5, upRot = 6;
    /**
     * Corners ordered for a triangle strip, so four vertices make two triangles covering the quad.
     */
    final float[] ffPos = {
            -1.0f, 1.0f, 0.0f,
            -1.0f, -1.0f, 0.0f,
            1.0f, 1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,};
    final float[] ffUV = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,};
    final float[] ffUV1 = {
            0.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            1.0f, 0.0f,};
    int[] txus = new int[4];
    float[] ballp = {1, 1, 0, 0}; // 缩放XY + 位置XY
    float[] ballr = {0, 0, 0, 0}; // XY Rotate
    float[] balldif = {1, 1, 1, 1};

    ShaderPack spPut;

    /**
     * Live particles: born appends, and onDrawFrame removes the expired ones after drawing.
     */
    LinkedList<smallptc> lptc = new LinkedList<smallptc>();
    final float fpi2 = (float) (Math.PI * 2);

    public FlowerRender(Context ctx) {
        super();
        m_ctx = ctx;

        spPut = new ShaderPack();
    }

    public void Touch(float x, float y, int press) {
        SetCenterPosition(x, y);
    }

    public void Stop() {
        sleeping = true;
    }

    public void SetCenterPosition(float x, float y) {
        sleeping = false;
        touchpsx = x;
        touchpsy = y;

        countcenter();
    }

    /**
     * Example on a 1080x1920 screen with a touch at (540, 480): txux = 0, txuy = 0.25*2-1 = -0.5,
     * so the center is (0, 0.5).
     */
    void countcenter() {
        float txuy, txux;
        float aspect = scrx / scry;
        txuy = (touchpsy / scry) * 2 - 1;
        txux = (touchpsx / scrx) * 2 - 1;
        txux *= aspect; // the particles' x is divided by the aspect when drawn

        touchcnt[0] = txux;
        touchcnt[1] = -txuy; // reverse
    }

    void BindTxu(int ichannel, int id)
    {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + ichannel);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
    }

    /**
     * Attributes 0 and 2 match AttIDPos and AttIDUV bound in ShaderPack.Init; strides are 3 and 2
     * floats.
     */
    void DrawRect()
    {
        GLES20.glVertexAttribPointer(0, 3, GLES20.GL_FLOAT, false, 12, FBPos);
        GLES20.glVertexAttribPointer(2, 2, GLES20.GL_FLOAT, false, 8, FBUV);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP,
                0, 4);
    }

    FloatBuffer FBPos, FBUV, FBUV1;

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        int i;
        FBPos = TxuUtils.makeFloatBuffer(ffPos);
        FBUV = TxuUtils.makeFloatBuffer(ffUV);
        FBUV1 = TxuUtils.makeFloatBuffer(ffUV1);
// Texture
        for (i = 0; i < 4; i++) {
            txus[i] = TxuUtils.GetTexture(4, 4, 3, 0, 1, 1);
            TxuUtils.LoadTexture(txus[i],
                    BitmapFactory.decodeResource(m_ctx.getResources(),
                            txuname[i]));
        }// endfor
// Init shader
        i = spPut.InitFromAsset(m_ctx.getAssets(), "put_vs.txt", "put_fs.txt");
        // On failure no uniforms are registered, so every later SetUni call finds no location and
        // does nothing.
        if (i == 0) {
            Log.v("", "WAITSV SHD SPD def OK");
            spPut.AddUniform(upTXU0, "usTxu0");
            spPut.AddUniform(upSclTrn, "uvST");
            spPut.AddUniform(upDif, "uvDif");
            spPut.AddUniform(upRot, "uvRot");
        }// endif

        // With no buffer bound, the attribute pointers read the client-side FloatBuffers passed in
        // DrawRect.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glEnableVertexAttribArray(0);
        GLES20.glEnableVertexAttribArray(2);

        GLES20.glDisable(GLES20.GL_CULL_FACE);

        GLES20.glEnable(GLES20.GL_BLEND);
        // Premultiplied-alpha blending, matching onDrawFrame scaling rgb by alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glClearColor(0, 0, 0, 0);
        Log.e("", "WAITSV INIT ok");

        ballp[0] = 0.5f;
        ballp[2] = 0.3f;

    }

    /**
     * Uniform random value in [b, u); for example, rnd(3, 4) gives a life between 3 and 4.
     */
    float rnd(float b, float u)
    {
        float f = (float) Math.random();
        f *= (u - b);
        f += b;
        return f;
    }

    void born()
    {
        if (sleeping)
            return; // awoke or not
        float pcx = (float) Math.sin(emtangle) * emtrad, pcy = (float) Math
                .cos(emtangle) * emtrad; // position

        float ps1 = rnd(0, 6.2f), ps2 = rnd(0, 0.0025f);
        float gx, gy;
        gx = (float) Math.sin(ps1) * ps2;
        gy = (float) Math.cos(ps1) * ps2;
        emtangle += angleplus;
        if (emtangle > fpi2)
            emtangle -= fpi2;

        smallptc s = new smallptc();
        s.x = touchcnt[0] + pcx;
        s.y = touchcnt[1] + pcy;
        s.vx = gx;
        s.vy = gy;
        s.life = rnd(3, 4);
        s.rad = rnd(0.005f, 0.04f);
        s.rot = rnd(0, 2 * (float) Math.PI);
        s.rotspeed = rnd(0, 0.06f);
        // Maps the angle to 0..6, one rainbow segment per sixth of the circle; for example, an
        // angle of π gives 3.
        s.diffuse = emtangle / fpi2 * 6;
        s.txuid = (int) (Math.random() * 4);
        lptc.add(s);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        spPut.Use();
        spPut.SetUniI1(upTXU0, 0);

        born();

        // Expired particles are gathered and removed after the loop, because removing inside
        // for-each would throw ConcurrentModificationException.
        ArrayList<smallptc> ldelete;
        ldelete = new ArrayList<smallptc>();

        for (smallptc s : lptc) {
            s.update();

            ballp[1] = s.rad; // scale y
            // Dividing x by the aspect keeps quads square; at 0.5625 a radius of 0.04 becomes
            // 0.071 wide.
            ballp[0] = ballp[1] / scraspect; // x
            ballp[2] = s.x / scraspect; // p.x
            ballp[3] = s.y;
            spPut.SetUniFV(upSclTrn, ballp, 4);

            smallptc.getcolor(s.diffuse, balldif);
            float ba = s.getalpha();
            balldif[3] = ba;
            balldif[0] *= ba;
            balldif[1] *= ba;
            balldif[2] *= ba;
            spPut.SetUniFV(upDif, balldif, 4);

            s.getrot(ballr);
            spPut.SetUniFV(upRot, ballr, 4);
            BindTxu(0, txus[s.txuid]);
            DrawRect();

            // An expiring particle is still drawn once in the frame its life goes negative.
            if (s.life < 0)
                ldelete.add(s);

        }// endfor

        lptc.removeAll(ldelete);

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        scrx = width;
        scry = height;
        scraspect = scrx / scry;
        // Recomputes the center so a touch made before the resize maps to the new size.
        countcenter();

    }

}
