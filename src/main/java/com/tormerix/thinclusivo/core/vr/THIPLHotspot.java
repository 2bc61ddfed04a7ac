/*
 * Places a textured quad on a sphere around the viewer at a pitch (atv) and yaw (ath), sized by
 * width and height, and draws it with OpenGL ES 1.x. The setters for atv, ath, width, height and z
 * set hasChangedCoordProperty. internalRender calls calculateCoords, which rebuilds only while
 * that flag is set: it takes the corners from calculatePoints and fills cube and the vertex and
 * texture buffers. Touch callbacks move touchStatus between Out, Over, Move and Down unless
 * blocked, and that status picks the alpha used for drawing. The static vectors are scratch space
 * shared by every instance.
 */
package com.tormerix.thinclusivo.core.vr;

import com.panoramagl.PLIObject;
import com.panoramagl.PLImage;
import com.panoramagl.PLTexture;
import com.panoramagl.computation.PLVector3;
import com.panoramagl.enumeration.PLHotspotTouchStatus;
import com.panoramagl.enumeration.PLSceneElementType;
import com.panoramagl.hotspots.PLHotspot;
import com.panoramagl.structs.PLPosition;
import com.panoramagl.structs.PLRect;
import com.panoramagl.utils.PLUtils;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class THIPLHotspot extends PLHotspot {

    private static final int DIM_SCREEN_X = 1280;
    private static final int DIM_SCREEN_Y = 760;
    private static final float UNIT_SCALE = 1.0f;
    /**
     * Scratch values shared by all instances. Each calculatePoints call overwrites them, and
     * calculateCoords reuses shiftedPos for the first corner, so they hold only the most recent
     * hotspot's results.
     */
    private static PLVector3 pointB;
    private static PLVector3 edgeA;
    private static PLVector3 pointC;
    private static PLVector3 axisR;
    private static PLVector3 edgeB;
    private static PLVector3 normal;
    private static PLVector3 axisS;
    private static PLVector3 pointA;
    private static PLPosition shiftedPos;
    private static PLPosition pitchYawPos;
    private static List<PLPosition> result;
    /**
     * Set through setFace. setCoordenatePos handles only '1' to '6', and constructors that take no
     * face leave it as the zero char.
     */
    private char face;
    private boolean isTouchBlock;
    private float overAlpha;
    private float defaultOverAlpha;
    private float atv;
    private float ath;
    private float width;
    private float height;
    /**
     * Holds four corners of three coordinates each, filled by calculateCoords. getRect and
     * getVertexs expose it only once cubeBuffer exists.
     */
    private float[] cube;
    /**
     * Dirty flag: set by any geometry change and cleared by calculateCoords when it rebuilds.
     */
    private boolean hasChangedCoordProperty;
    private FloatBuffer cubeBuffer;
    private FloatBuffer textureCoordsBuffer;
    private PLHotspotTouchStatus touchStatus;
    private float initialWidth;
    private float initialHeight;

    /**
     * Construtor ao qual, tem que se enviar o x e o y para mostrar o hotspot.
     *
     * @param uniqueID
     * @param x
     * @param y
     */
    public THIPLHotspot(final long uniqueID, float x, float y) {
        super(uniqueID, x, y);
    }

    /**
     * Construtor ao qual, tem que se enviar um pl texture, o x e o y para mostrar o hotspot.
     
     * @param texture
     * @param x
     * @param y
     */
    public THIPLHotspot(final long uniqueID, final PLTexture texture, float x, float y) {
        super(uniqueID, texture, x, y);
    }

    /**
     * Construtor a que lhe passa-mos a texture e as coordenadas.
     *
     * @param uniqueID
     * @param texture
     * @param x
     * @param y
     * @param initialWidth
     * @param initialHeight
     * @param face
     */
    public THIPLHotspot(final long uniqueID, final PLTexture texture, float x, float y, float initialWidth, float initialHeight, char face) {
        super(uniqueID, texture, x, y, initialWidth, initialHeight);
        this.initialWidth = initialWidth;
        this.initialHeight = initialHeight;
        this.setFace(face);
    }

    /**
     * Construtor a que lhe passa-mos a imagem e as coordenadas.
     *
     * @param uniqueID
     * @param image
     * @param x
     * @param y
     */
    public THIPLHotspot(final long uniqueID, final PLImage image, float x, float y) {
        this(uniqueID, PLTexture.textureWithImage(image), x, y);
    }

    /**
     * Construtor a que lhe passa-mos a imagem, as suas dimensões e o face.
     *
     * @param uniqueID
     * @param image
     * @param x
     * @param y
     * @param initialWidth
     * @param initialHeight
     * @param face
     */
    public THIPLHotspot(final long uniqueID, final PLImage image, float x, float y, float initialWidth, float initialHeight, char face) {
        this(uniqueID, PLTexture.textureWithImage(image), x, y, initialWidth, initialHeight, face);
    }

    public static THIPLHotspot hotspotWithId(final long uniqueID, float x, float y) {
        return new THIPLHotspot(uniqueID, x, y);
    }

    public static THIPLHotspot hotspotWithId(final long uniqueID, final PLTexture texture, float x, float y) {
        return new THIPLHotspot(uniqueID, texture, x, y);
    }

    /**
     * Metodo que trata de atribuir um id ao hotspot, tal como a texture e as coordenadas.
     *
     * @param uniqueID
     * @param texture
     * @param x
     * @param y
     * @param width
     * @param height
     * @return
     */
    public static THIPLHotspot hotspotWithId(final long uniqueID, final PLTexture texture, float x, float y, float width, float height, char face) {
        return new THIPLHotspot(uniqueID, texture, x, y, width, height, face);
    }

    /**
     * Metodo que trata de atribuir um id ao hotspot, tal como a imagem e as coordenadas.
     *
     * @param uniqueID
     * @param image
     * @param x
     * @param y
     * @return
     */
    public static THIPLHotspot hotspotWithId(final long uniqueID, final PLImage image, float x, float y) {
        return new THIPLHotspot(uniqueID, image, x, y);
    }

    /**
     * Metodo que trata de atribuir um id ao hotspot, tal como a imagem, as coordenadas e as suas dimensões.
     *
     * @param uniqueID
     * @param image
     * @param x
     * @param y
     * @param width
     * @param height
     * @return
     */
    public static THIPLHotspot hotspotWithId(final long uniqueID, final PLImage image, float x, float y, float width, float height) {
        // This overload takes no face, so it passes '1'.
        return new THIPLHotspot(uniqueID, image, x, y, width, height, '1');
    }

    /**
     * Metodo que trata de substituir valores.
     */
    @Override
    protected void initializeValues() {
        super.initializeValues();
        // Twelve floats are four corners times x, y and z, which matches what array writes in
        // calculateCoords.
        this.cube = new float[4 * 3];
        // calculatePoints treats width and height as half-extents, so this default quad spans 0.4
        // by 0.4 before it is projected.
        this.height = 0.2f;
        this.width = 0.2f;
        this.ath = 0.0f;
        this.atv = 0.0f;
        this.setYZAxisInverseRotation(true);
        this.setZ(0.95f);
        this.setAlpha(0.8f);
        this.setDefaultAlpha(0.8f);
        this.defaultOverAlpha = 1.0f;
        this.overAlpha = 1.0f;
        // Starts dirty so that the first render builds the geometry.
        this.hasChangedCoordProperty = true;
        this.touchStatus = PLHotspotTouchStatus.PLHotspotTouchStatusOut;
    }

    /**
     * Metodo que trata de fazer um reset do hotspot
     */
    @Override
    public void reset() {
        super.reset();
        this.isTouchBlock = false;
        // Clears any touch block and returns the hover opacity and status to their resting values.
        this.overAlpha = this.defaultOverAlpha;
        this.touchStatus = PLHotspotTouchStatus.PLHotspotTouchStatusOut;
    }

    @Override
    public float getAtv() {
        return this.atv;
    }

    @Override
    public void setAtv(float atv) {
        // Marks the geometry dirty only on a real change, so setting the same value again does not
        // cause a rebuild.
        if (this.atv != atv) {
            this.atv = atv;
            this.hasChangedCoordProperty = true;
        }
    }

    @Override
    public float getAth() {
        return this.ath;
    }

    @Override
    public void setAth(float ath) {
        if (this.ath != ath) {
            this.ath = ath;
            this.hasChangedCoordProperty = true;
        }
    }

    @Override
    public PLHotspotTouchStatus getTouchStatus() {
        return this.touchStatus;
    }

    @Override
    protected void setTouchStatus(final PLHotspotTouchStatus touchStatus) {
        this.touchStatus = touchStatus;
    }

    @Override
    public float getWidth() {
        return this.width;
    }

    @Override
    public void setWidth(float width) {
        if (this.width != width) {
            this.width = width;
            this.hasChangedCoordProperty = true;
        }
    }

    @Override
    public float getHeight() {
        return this.height;
    }

    @Override
    public void setHeight(float height) {
        if (this.height != height) {
            this.height = height;
            this.hasChangedCoordProperty = true;
        }
    }

    @Override
    public float getOverAlpha() {
        return this.overAlpha;
    }

    @Override
    public void setOverAlpha(float overAlpha) {
        this.overAlpha = overAlpha;
    }

    @Override
    public float getDefaultOverAlpha() {
        return this.defaultOverAlpha;
    }

    @Override
    public void setDefaultOverAlpha(float defaultAlpha) {
        this.defaultOverAlpha = defaultAlpha;
        // This also sets the normal alpha, so the opacity used in the Out state changes together
        // with the over alpha.
        this.setAlpha(defaultAlpha);
    }

    /**
     * Has no effect: placement comes from atv and ath in calculatePoints, not from x or y.
     * setLayout calls the base setters directly.
     */
    @Override
    public void setX(float x) {

    }

    @Override
    public void setY(float y) {
    }

    @Override
    public PLRect getRect() {
        if (this.cubeBuffer != null) {
            // Uses the first corner (cube 0–2) and the fourth corner (cube 9–11), which
            // calculatePoints places diagonally opposite. Before the first rebuild it returns an
            // all-zero rect.
            return PLRect.PLRectMake(cube[0], cube[1], cube[2], cube[9], cube[10], cube[11]);
        }
        return PLRect.PLRectMake(0, 0, 0, 0, 0, 0);
    }

    @Override
    public float[] getVertexs() {
        // Returns null until calculateCoords has built cubeBuffer at least once.
        return (this.cubeBuffer != null ? cube : null);
    }

    @Override
    public PLSceneElementType getType() {
        return PLSceneElementType.PLSceneElementTypeHotspot;
    }

    @Override
    public void setZ(float z) {
        if (this.getZ() != z) {
            super.setZ(z);
            this.hasChangedCoordProperty = true;
        }
    }

    @Override
    public void setSize(float width, float height) {
        this.setWidth(width);
        this.setHeight(height);
    }

    @Override
    public void setLayout(float x, float y, float width, float height) {
        super.setX(x);
        super.setY(y);
        // Writes the fields directly instead of using setWidth and setHeight, then marks dirty
        // without checking whether anything changed.
        this.width = width;
        this.height = height;
        this.hasChangedCoordProperty = true;
    }

    @Override
    protected void array(float[] r, int start, float... data) {
        // Writes from index 0 of r, so r must hold at least data.length values: 12 for cube and 8
        // for the texture coordinates.
        System.arraycopy(data, 0, r, 0, data.length);
    }

    @Override
    protected PLPosition convertPitchAndYawToPosition(float pitch, float yaw) {
        // Spherical to Cartesian conversion with radius getZ(). Theta is measured down from the up
        // axis, phi is the negated yaw, and the result is reordered as (ry, rz, rx) so that the
        // second component points up. With z 0.95: pitch 0 and yaw 0 give about (0, 0, 0.95),
        // pitch 90 gives (0, 0.95, 0), and yaw 90 gives (-0.95, 0, 0).
        float rz = this.getZ();
        double theta = (90.0f - pitch) * (float) Math.PI / 180.0;
        double phi = ((float) (-yaw) * (float) Math.PI) / 180.0;
        float rx = (float) (rz * Math.sin(theta) * Math.cos(phi));
        float ry = (float) (rz * Math.sin(theta) * Math.sin(phi));
        rz = (float) (rz * Math.cos(theta));
        return PLPosition.PLPositionMake(ry, rz, rx);
    }

    @Override
    protected List<PLPosition> calculatePoints(GL10 gl) {

        pitchYawPos = convertPitchAndYawToPosition(this.atv, this.ath);
        // A point one ten-thousandth of a degree higher gives, through the difference pointA −
        // pointB, a direction along the sphere that points upward, and this fixes the quad's
        // orientation.
        shiftedPos = convertPitchAndYawToPosition(this.atv + 0.0001f, this.ath);

        // 4 points
        result = new ArrayList<PLPosition>();
        pointB = new PLVector3(pitchYawPos.x, pitchYawPos.y, pitchYawPos.z);
        pointC = new PLVector3(0.0f, 0.0f, 0.0f);
        normal = new PLVector3(); // reused for each computed vertex
        pointA = new PLVector3(shiftedPos.x, shiftedPos.y, shiftedPos.z);
        axisR = new PLVector3(0.0f, 0.0f, 0.0f);
        edgeB = null;
        edgeA = null;
        // build two orthogonal axes (axisR, axisS) in the plane of the hotspot
        edgeA = pointA.sub(pointB);
        // edgeB runs from the hotspot centre to the origin, so it is the inward radial direction.
        edgeB = pointC.sub(pointB);
        // axisR is perpendicular to both the radial and the upward directions, which makes it the
        // horizontal tangent. axisS is then perpendicular to both the radial and axisR, which
        // makes it the vertical tangent. Together they span the plane that touches the sphere at
        // pointB.
        axisR = edgeB.crossProduct(edgeA);
        axisS = edgeB.crossProduct(axisR);
        axisR.normalize();
        axisS.normalize();

        // vertices are calculated with: R*cos(angle) + S*sin(angle)
        // every vertex has to be calculated with a different angle
        double r = UNIT_SCALE * this.width;
        double s = UNIT_SCALE * this.height;
        // half-diagonal of the rectangle and its angle to the horizontal axis
        double one_r = Math.sqrt(r * r + s * s);
        double one_alpha = Math.asin(s / one_r);
        // The cosine and sine of these angles, times one_r, give ±r and ±s. With r = s = 0.2 the
        // offsets are (−0.2R, +0.2S), (+0.2R, +0.2S), (−0.2R, −0.2S) and (+0.2R, −0.2S). That is
        // the two upper corners and then the two lower ones, the zigzag order that
        // GL_TRIANGLE_STRIP draws as one rectangle.
        double[] aux = {Math.PI - one_alpha, one_alpha, Math.PI + one_alpha,
                2 * Math.PI - one_alpha};

        // calculate each position of the square
        for (double radians : aux) {
            double new_tx = pointB.x + Math.cos(radians) * one_r * axisR.x + Math.sin(radians) * one_r * axisS.x;
            double new_ty = pointB.y + Math.cos(radians) * one_r * axisR.y + Math.sin(radians) * one_r * axisS.y;
            double new_tz = pointB.z + Math.cos(radians) * one_r * axisR.z + Math.sin(radians) * one_r * axisS.z;
            normal.x = (float) new_tx;
            normal.y = (float) new_ty;
            normal.z = (float) new_tz;
            // Normalizing moves each corner onto the unit sphere. The quad is therefore drawn at
            // radius 1, and z only sets how wide width and height appear in angle, because the
            // offsets are added at distance z from the centre.
            normal.normalize();
            
        	result.add(PLPosition.PLPositionMake(normal.x, normal.y, normal.z));
        }

        return result;
    }
    
    /**
     * O metodo que trata de definir as coordenadas do hotspot
     */
    public void setCoordenatePos(float e1, float e2){
        // Pins one axis at ±512 and maps e1 and e2, each shifted by −512, onto the other two. For
        // example, face '2' with e1 612 and e2 412 gives x 100, y −100, z 512. Any other face char
        // leaves x, y and z unchanged.
        switch (this.getFace()) {
            case '1':
                this.x = -512;
                this.y = e1 - 512;
                this.z = e2 - 512;
                break;
            case '2':
                this.x = e1 - 512;
                this.y = e2 - 512;
                this.z = 512;
                break;
            case '3':
                this.x = 512;
                this.y = e1 - 512;
                this.z = e2 - 512;
                break;
            case '4':
                this.x = e1 - 512;
                this.y = e2 - 512;
                this.z = -512;
                break;
            case '5':
                this.x = e1 - 512;
                this.y = -512;
                this.z = e2 - 512;
                break;
            case '6':
                this.x = e1 - 512;
                this.y = 512;
                this.z = e2 - 512;
                break;
        }
    }
    /**
     * These fields are written by setCoordenatePos (x, y, z), calculateCoords (textureCoords,
     * positions, pos2 to pos4) and clonePropertiesOf (hotspot).
     */
    float x;
    float y;
    float z;
    List<PLPosition> calculatedPositions = null;
    float inverseTilt = 0.0f;
    float inversePan = 0.0f;
    float[] textureCoords = null;
    List<PLPosition> positions = null;
    PLPosition pos2 = null;
    PLPosition pos3 = null;
    PLPosition pos4 = null;
    PLHotspot hotspot = null;
    @Override
    protected void calculateCoords(GL10 gl) {
        // Skips the rebuild while nothing that affects the geometry has changed since the last
        // one.
        if (!this.hasChangedCoordProperty) {
            return;
        }
        this.hasChangedCoordProperty = false;
        this.textureCoords = new float[4 * 2];

        this.positions = this.calculatePoints(gl);
        shiftedPos = this.positions.get(0);
        this.pos2 = this.positions.get(1);
        this.pos3 = this.positions.get(2);
        this.pos4 = this.positions.get(3);
        // Copies the corners in calculatePoints order, upper pair first and then lower pair, into
        // the twelve slots of cube.
        this.array(this.cube, 12, shiftedPos.x, shiftedPos.y,
                shiftedPos.z, pos2.x, pos2.y, pos2.z, pos3.x, pos3.y,
                pos3.z, pos4.x, pos4.y, pos4.z);
        // One (u, v) pair per corner in that same order: (1,1), (0,1), (1,0), (0,0).
        this.array(this.textureCoords, 8, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f,
                0.0f, 0.0f);
        // New direct buffers are made on every rebuild, so a change to cube after this point does
        // not reach OpenGL until the next rebuild.
        this.cubeBuffer = PLUtils.makeFloatBuffer(this.cube);
        this.textureCoordsBuffer = PLUtils.makeFloatBuffer(this.textureCoords);
    }

    @Override
    protected void internalRender(GL10 gl) {
        this.calculateCoords(gl);

        // Draws nothing until the first rebuild has produced both buffers.
        if (this.cubeBuffer != null && this.textureCoordsBuffer != null) {
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA,
                    GL10.GL_ONE_MINUS_SRC_ALPHA);

            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.cubeBuffer);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0,
                    this.textureCoordsBuffer);
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

            gl.glEnable(GL10.GL_CULL_FACE);
            // Culls front faces, which sets which side of the quad remains visible from the viewer
            // at the centre.
            gl.glCullFace(GL10.GL_FRONT);

            // The Out state uses the normal alpha. Over, Move and Down use overAlpha.
            gl.glColor4f(1.0f, 1.0f, 1.0f,
                    (this.touchStatus.ordinal() == PLHotspotTouchStatus.PLHotspotTouchStatusOut
                            .ordinal() ? this.getAlpha() : this.overAlpha));

            // Binds only the first texture. With none, the draw uses whatever texture is currently
            // bound.
            if (this.textures.size() > 0) {
                gl.glBindTexture(GL10.GL_TEXTURE_2D,
                        this.textures.get(0).getTextureId(gl));
            }
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glDisable(GL10.GL_BLEND);
            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            // Restores opaque white so that later drawing is not tinted with this hotspot's alpha.
            gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        }
    }

    /**
     * Left empty because calculatePoints already produces corners in scene coordinates, so no
     * per-hotspot translation is applied.
     */
    @Override
    protected void translate(GL10 gl) {
    }

    @Override
    public void touchBlock() {
        this.isTouchBlock = true;
    }

    @Override
    public void touchUnblock() {
        this.isTouchBlock = false;
    }

    /**
     * Every touch handler changes nothing while isTouchBlock is set. This one and touchOut and
     * touchDown write only on a change, while touchMove writes Move on every call.
     */
    @Override
    public void touchOver(Object info) {
        if (!this.isTouchBlock
                && this.touchStatus != PLHotspotTouchStatus.PLHotspotTouchStatusOver) {
            this.touchStatus = PLHotspotTouchStatus.PLHotspotTouchStatusOver;
        }
    }

    @Override
    public void touchMove(Object info) {
        if (!this.isTouchBlock) {
            this.touchStatus = PLHotspotTouchStatus.PLHotspotTouchStatusMove;
        }
    }

    @Override
    public void touchOut(Object info) {
        if (!this.isTouchBlock
                && this.touchStatus != PLHotspotTouchStatus.PLHotspotTouchStatusOut) {
            this.touchStatus = PLHotspotTouchStatus.PLHotspotTouchStatusOut;
        }
    }

    @Override
    public void touchDown(Object info) {
        if (!this.isTouchBlock
                && this.touchStatus != PLHotspotTouchStatus.PLHotspotTouchStatusDown) {
            this.touchStatus = PLHotspotTouchStatus.PLHotspotTouchStatusDown;
        }
    }

    @Override
    public void clonePropertiesOf(PLIObject object) {
        super.clonePropertiesOf(object);
        // Copies the over alphas only from PLHotspot sources and keeps a reference to the source
        // in the hotspot field.
        if (object instanceof PLHotspot) {
            this.hotspot = (PLHotspot) object;
            this.defaultOverAlpha = hotspot.getDefaultOverAlpha();
            this.overAlpha = hotspot.getOverAlpha();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        this.textureCoordsBuffer = null;
        this.cubeBuffer = null;
        super.finalize();
    }

    public char getFace() {
        return face;
    }

    public void setFace(char face) {
        this.face = face;
    }
    public float xProj;
    public float yProj;
    public float zProj;
}
