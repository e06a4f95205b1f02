/*
 * Process-wide holder of render settings: display mode, filter type, zoom, translation, vertex and
 * texture coordinates for display and recording, output paths, the EGL context and a texture id
 * provider. Setters that change the drawn frame store the value and then notify DrawerManager, and
 * the record coordinates notify RecordManager. initFilterType stores a type without notifying
 * anyone, so it takes effect only when the type is next read.
 */
package com.valdelix.baselibrary.egl.manager;

import android.opengl.EGLContext;

import com.valdelix.baselibrary.egl.drawer.DrawerManager;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.util.Display;
import com.valdelix.baselibrary.egl.util.TextureRotationUtils;
import com.valdelix.baselibrary.egl.util.Zoom;
import com.valdelix.baselibrary.listeners.GLTextureIdProvider;

public class ParamsManager {

    private Display display = Display.SINGLE;

    private FilterType filterType = FilterType.SOURCE;

    private Zoom zoom = Zoom.CENTER_VARIABLE;

    /**
     * Exactly 1.0f means no zoom, and isFrameChange compares against that value directly.
     */
    private float zoomScale = 1.0f; //<1时缩小，>1时放大

    private float translationX;

    private float translationY;

    /**
     * The defaults point at the shared TextureRotationUtils arrays, and the update methods store
     * the caller's arrays as given, so later writes to any of these arrays change what the getters
     * return.
     */
    private float[] vertexCoordDisplay = TextureRotationUtils.CubeVertices;

    private float[] textureCoordDisplay = TextureRotationUtils.TextureVertices;

    private float[] vertexCoordRecord = TextureRotationUtils.CubeVertices;

    private float[] textureCoordRecord = TextureRotationUtils.TextureVertices;

    private String picturePath = null;

    private String videoPath = null;

    private EGLContext eglContext;

    private GLTextureIdProvider textureIdProvider;

    private static ParamsManager mInstance;

    private ParamsManager() {

    }

    /**
     * Created on first call and then reused for the life of the process.
     */
    public static ParamsManager getInstance() {
        if (mInstance == null) {
            mInstance = new ParamsManager();
        }
        return mInstance;
    }

    public void setDisplay(Display display) {
        this.display = display;
    }

    public void initFilterType(FilterType filterType) {
        this.filterType = filterType;
    }

    /**
     * The field is assigned before the drawer is notified, so any getter call made during
     * updateRealtimeFilter already sees the new type.
     */
    public void setFilterType(FilterType filterType) {
        this.filterType = filterType;
        DrawerManager.getInstance().updateRealtimeFilter();
    }

    public void setZoomScale(Zoom zoom, float scale) {
        this.zoom = zoom;
        this.zoomScale = scale;
        DrawerManager.getInstance().updateRealtimeFilter();
    }

    public void setTranslation(float translationX, float translationY) {
        this.translationX = translationX;
        this.translationY = translationY;
        DrawerManager.getInstance().updateRealtimeFilter();
    }

    public void updateDisplayCoordRenderer(float[] vertexCoord, float[] textureCoord) {
        this.vertexCoordDisplay = vertexCoord;
        this.textureCoordDisplay = textureCoord;
        DrawerManager.getInstance().updateDisplayCoord();
    }

    /**
     * Recording coordinates go to RecordManager rather than DrawerManager, so display and
     * recording output can use different geometry.
     */
    public void updateDisplayCoordRecord(float[] vertexCoord, float[] textureCoord) {
        this.vertexCoordRecord = vertexCoord;
        this.textureCoordRecord = textureCoord;
        RecordManager.getInstance().updateDisplayCoord();
    }

    public void setPicturePath(String path) {
        this.picturePath = path;
    }

    public void setVideoPath(String path) {
        this.videoPath = path;
    }

    public void setEglContext(EGLContext eglContext) {
        this.eglContext = eglContext;
    }

    public GLTextureIdProvider getTextureIdProvider() {
        return textureIdProvider;
    }

    public void setTextureIdProvider(GLTextureIdProvider provider) {
        this.textureIdProvider = provider;
    }

    public FilterType getFilterType() {
        return filterType;
    }

    public Display getDisplay() {
        return display;
    }

    public Zoom getZoom() {
        return zoom;
    }

    public float getZoomScale() {
        return zoomScale;
    }

    public float getTranslationX() {
        return translationX;
    }

    public float getTranslationY() {
        return translationY;
    }

    public float[] getVertexCoordDisplay() {
        return vertexCoordDisplay;
    }

    public float[] getTextureCoordDisplay() {
        return textureCoordDisplay;
    }

    public float[] getVertexCoordRecord() {
        return vertexCoordRecord;
    }

    public float[] getTextureCoordRecord() {
        return textureCoordRecord;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public EGLContext getEglContext() {
        return eglContext;
    }

    /**
     * && binds tighter than ||, so this is (type is neither SOURCE nor NONE) or zoom differs from
     * 1. For example, SOURCE at zoom 1.5 gives true, BEAUTY at zoom 1 gives true, and NONE at zoom
     * 1 gives false; translation is not considered.
     */
    public boolean isFrameChange() {
        return getFilterType() != FilterType.SOURCE &&
                getFilterType() != FilterType.NONE ||
                zoomScale != 1.0f;
    }
}
