/*
 * Compiles a vertex and fragment shader from asset text, binds fixed attribute locations, links
 * them, and caches uniform locations under integer keys chosen by the caller. Callers run
 * InitFromAsset, then AddUniform for each uniform, then Use and the SetUni setters each frame. A
 * setter silently skips any key that was never registered. Init returns 0 on success, or -1, -2 or
 * -3 for a vertex compile, fragment compile or link failure.
 */
package com.valnerel.module.anim;

import android.content.res.AssetManager;
import android.opengl.GLES20;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ShaderPack {
    public final static int AttIDPos = 0;
    public final static int AttIDNormal = 1;
    public final static int AttIDUV = 2;

    static final String spTAG = "BGLK";

    int vsID, fsID, prgID;
    /**
     * Caller key to GL location, stored only when the lookup succeeded.
     */
    Map<Integer, Integer> mapUni = new HashMap<Integer, Integer>();
    boolean bValid;

    void Release() {
        GLES20.glDeleteShader(vsID);
        GLES20.glDeleteShader(fsID);
        GLES20.glDeleteProgram(prgID);
    }

    void Use() {
        GLES20.glUseProgram(prgID);
    }

    /**
     * Gathers all bytes in 1024-byte chunks before decoding, so a UTF-8 character split across
     * chunks still decodes correctly.
     */
    public static String LoadAssetTxt(AssetManager am, String texfilename)
            throws Exception {

        ByteArrayOutputStream sb = new ByteArrayOutputStream();
        byte buf[] = new byte[1024];
        InputStream is = am.open(texfilename);
        Log.w(spTAG, "LAT Will Load " + texfilename);

        int l;

        while (true) {
            l = is.read(buf, 0, 1024);
            Log.w(spTAG, "LAT Len " + l);

            if (l <= 0)
                break;

            sb.write(buf, 0, l);
        }

        is.close();
        return sb.toString("UTF-8");
    }

    /**
     * Must follow a successful link, because the location comes from prgID; -1 leaves the key
     * unregistered.
     */
    int AddUniform(int iID, String name) {

        int i;
        i = GLES20.glGetUniformLocation(prgID, name);
        if (i == -1) {
            Log.w(spTAG, "LAT uniform err: " + iID + " ; " + name);
            i = -1;
        } else {
            mapUni.put(iID, i);
        }

        return i;
    }

    void SetUniI1(int idx, int v) {
        int p = GetUniPos(idx);
        if (p >= 0) {
            GLES20.glUniform1i(p, v);
        }
    }

    /**
     * num picks the vector width 1 to 4 and uploads one vector from index 0; any other num does
     * nothing.
     */
    void SetUniFV(int idx, float[] vf, int num) {
        int p = GetUniPos(idx);
        if (p >= 0) {
            switch (num) {
                case 1:
                    GLES20.glUniform1fv(p, 1, vf, 0);
                    break;
                case 2:
                    GLES20.glUniform2fv(p, 1, vf, 0);
                    break;
                case 3:
                    GLES20.glUniform3fv(p, 1, vf, 0);
                    break;
                case 4:
                    GLES20.glUniform4fv(p, 1, vf, 0);
                    break;
            }
        }

    }

    void SetUniF2(int idx, float f0, float f1) {
        int p = GetUniPos(idx);
        if (p >= 0)
            GLES20.glUniform2f(p, f0, f1);
    }

    void SetUniF3(int idx, float f0, float f1, float f2) {
        int p = GetUniPos(idx);
        if (p >= 0)
            GLES20.glUniform3f(p, f0, f1, f2);
    }

    int GetUniPos(int index) {
        Integer i = mapUni.get(index);
        if (i == null) {
            return -1; // uniform not registered
        }
        return i;
    }

    /**
     * Read errors are swallowed; an unread or empty file leaves its string empty, which returns -1
     * without creating GL objects.
     */
    int InitFromAsset(AssetManager am, String vsfilename, String fsfilename)
    {
        int err = -1;
        String vss = "";
        String fss = "";

        try {
            Log.w(spTAG, "Will Load Shd:" + vsfilename);

            vss = LoadAssetTxt(am, vsfilename);
            fss = LoadAssetTxt(am, fsfilename);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.w(spTAG, "Load From Aset OK " + vss.length() + "," + fss.length());
        if (!(vss.isEmpty() || fss.isEmpty()))
            err = Init(vss, fss);

        return err;
    }

    int Init(String vsScrip, String fsScript)
    {
        int[] rt = new int[4];

        vsID = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        GLES20.glShaderSource(vsID, vsScrip);
        GLES20.glCompileShader(vsID);
        GLES20.glGetShaderiv(vsID, GLES20.GL_COMPILE_STATUS, rt, 0);
        if (rt[0] == 0) // failed
        {
            Log.v(spTAG, "VS compile Error. " + GLES20.glGetShaderInfoLog(vsID));
            Release();
            return -1;
        }

        fsID = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        GLES20.glShaderSource(fsID, fsScript);
        GLES20.glCompileShader(fsID);
        GLES20.glGetShaderiv(fsID, GLES20.GL_COMPILE_STATUS, rt, 0);
        if (rt[0] == 0) // failed
        {
            Log.v(spTAG, "FS compile Error." + GLES20.glGetShaderInfoLog(fsID));
            Release();
            return -2;
        }

        prgID = GLES20.glCreateProgram();
        GLES20.glAttachShader(prgID, vsID);
        GLES20.glAttachShader(prgID, fsID);

// =====ATT ID
        GLES20.glBindAttribLocation(prgID, AttIDPos, "avPos");
        // Bindings take effect only at link time, so they must precede glLinkProgram.
        GLES20.glBindAttribLocation(prgID, AttIDNormal, "avNormal");
        GLES20.glBindAttribLocation(prgID, AttIDUV, "avUV");

        GLES20.glLinkProgram(prgID);
        GLES20.glGetProgramiv(prgID, GLES20.GL_LINK_STATUS, rt, 0);
        if (rt[0] == 0) // link err
        {
            Log.v(spTAG, "PRG Link Error." + GLES20.glGetProgramInfoLog(prgID));
            Release();
            return -3;
        }

        Log.v(spTAG, "GLC SHD LINK OK :");

        return 0; // Ok!

    }

}
