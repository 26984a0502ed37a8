/*
 * Turns mesh parts into Wavefront OBJ text and collects the matching MTL material text. apply
 * feeds one part through meshPart.writeTo, which calls back into addVertex, setMode and setScale.
 * Every nine floats form one vertex, written as a v line and a vn line, preceded by a g line when
 * a part label starts there and by a material line when the colour changes. Every third vertex
 * closes a face. Colours seen on non-glass parts are remembered so that getMaterialText can emit
 * one material per colour after a fixed glass material.
 */
package app.render.torus;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import app.math.MathUtil;
import text.constants.IntentExtras;
import app.drawing.Resources2;

public class ObjWriter implements Resources2.VertexWriter, DrawCallback {
    private final TextSink output;
    /**
     * Colour names that got a material line; being a HashSet, it holds each name once and gives no
     * fixed order.
     */
    private final Set writtenMaterials = new HashSet();
    /**
     * Holds one vertex: [0..2] position, [3..5] normal, [6..8] colour in the range 0 to 1.
     */
    private float[] vertexBuffer = new float[9];
    private int bufferIndex;
    private String currentGroup = null;
    private String currentMaterial = null;
    /**
     * Counts floats, not vertices, since the last apply.
     */
    private int vertexCount;
    private boolean glass;
    private SceneBuilder.MeshPart currentMesh;
    private int groupIndex;

    public ObjWriter(String name, TextSink textSink) {
        this.output = textSink;
        // The mtllib line names the file as name plus .mtl; getMaterialText supplies its contents.
        textSink.writeText("mtllib ");
        textSink.writeText(name);
        textSink.writeText(".mtl\n");
    }

    private static void writeMaterial(StringBuilder sb, String colorHex, String materialName, boolean glass) {
        sb.append("newmtl ");
        sb.append(materialName);
        sb.append("\n");
        int color = MathUtil.parseColor(colorHex, 0);
        // Channels are divided by 256, so ff gives 0.99609375 and no channel reaches 1.0.
        float red = ((color >> 16) & 255) / 256.0f;
        float green = ((color >> 8) & 255) / 256.0f;
        float blue = (color & 255) / 256.0f;
        sb.append("Ka ");
        sb.append(red);
        sb.append(" ");
        sb.append(green);
        sb.append(" ");
        sb.append(blue);
        sb.append("\n");
        sb.append("Kd ");
        sb.append(red);
        sb.append(" ");
        sb.append(green);
        sb.append(" ");
        sb.append(blue);
        sb.append("\n");
        // Glass gets a specular tint, opacity d 0.1 with Tr 0.9, and illum 4; other colours are
        // opaque, have no highlight and use illum 2.
        sb.append(glass ? "Ks 0.7 0.7 0.8\n" : "Ks 0.0 0.0 0.0\n");
        sb.append("d ");
        sb.append(glass ? "0.1" : "1.0");
        sb.append("\n");
        sb.append("Tr ");
        sb.append(glass ? "0.9" : "0.0");
        sb.append("\n");
        sb.append("Ns 10.0\n");
        sb.append("illum ");
        sb.append(glass ? 4 : 2);
        sb.append("\n");
    }

    // Material name built from the color stored in the last three buffered components.
    private String colorName() {
        float[] buffer = this.vertexBuffer;
        // Each channel is scaled by 255, truncated and masked to 8 bits, so 1.0, 0.0, 0.0 pack to
        // 0xFF0000.
        int redGreen = (((int) (buffer[6] * 255.0f)) & 255) << 16 | (((int) (buffer[7] * 255.0f)) & 255) << 8;
        return MathUtil.formatIntToHex24((((int) (buffer[8] * 255.0f)) & 255) | redGreen);
    }

    @Override
    public void setFlags(int i) {
    }

    @Override
    public void setOffset(int i) {
    }

    // Each vertex arrives as nine components (setScale: one float each): position, normal and color.
    @Override
    public void setScale(float value) {
        float[] buffer = this.vertexBuffer;
        int index = this.bufferIndex;
        this.bufferIndex = index + 1;
        buffer[index] = value;
        this.vertexCount++;
        if (this.bufferIndex != 9) {
            return;
        }
        this.bufferIndex = 0;
        // (vertexCount - 9) / 3 is three times the index of the vertex just completed: the third
        // vertex completes at 27 floats and matches a start of 6. groupIndex advances only on an
        // exact match, so starts must come in rising order.
        if (this.groupIndex < this.currentMesh.labels.size() && this.currentMesh.labelStarts.get(this.groupIndex) == (this.vertexCount - 9) / 3) {
            String group = (String) this.currentMesh.labels.get(this.groupIndex);
            this.groupIndex++;
            // A label equal to the current group writes nothing.
            if (!group.equals(this.currentGroup)) {
                this.output.writeText("g ");
                this.output.writeText(group);
                this.output.writeText("\n");
                this.currentGroup = group;
            }
        }
        String material = colorName();
        // Glass parts write no per-colour material line, so their colours never reach
        // writtenMaterials.
        if (!this.glass && !material.equals(this.currentMaterial)) {
            this.writtenMaterials.add(material);
            this.output.writeText(IntentExtras.MATERIAL_TOKEN);
            this.output.writeText(material);
            this.output.writeText("\n");
            this.currentMaterial = material;
        }
        this.output.writeText("v ");
        this.output.writeFloat(this.vertexBuffer[0]);
        this.output.writeText(" ");
        this.output.writeFloat(this.vertexBuffer[1]);
        this.output.writeText(" ");
        this.output.writeFloat(this.vertexBuffer[2]);
        this.output.writeText("\n");
        this.output.writeText("vn ");
        this.output.writeFloat(this.vertexBuffer[3]);
        this.output.writeText(" ");
        this.output.writeFloat(this.vertexBuffer[4]);
        this.output.writeText(" ");
        this.output.writeFloat(this.vertexBuffer[5]);
        this.output.writeText("\n");
        int count = this.vertexCount;
        // Every 27 floats, which is three vertices, a face refers back to the last three v and vn
        // lines by OBJ negative indices; vertexCount restarts with each part, so leftover vertices
        // at a part's end get no face.
        if (count > 0 && count % 27 == 0) {
            this.output.writeText("f -3//-3 -2//-2 -1//-1\n");
        }
    }

    @Override
    public void apply(SceneBuilder.MeshPart meshPart, boolean glass) {
        // An empty part writes nothing, not even the glass material line.
        if (meshPart.getVertexCount() == 0) {
            return;
        }
        if (glass) {
            this.output.writeText("usemtl glass\n");
            this.currentMaterial = null;
        }
        // currentGroup and currentMaterial carry over between parts (a glass part clears
        // currentMaterial), so a part that starts with the same ones writes no new header.
        this.currentMesh = meshPart;
        this.glass = glass;
        this.bufferIndex = 0;
        this.groupIndex = 0;
        this.vertexCount = 0;
        meshPart.writeTo(this, null);
    }

    @Override
    public void addVertex(float x, float y, float z) {
        setScale(x);
        setScale(y);
        setScale(z);
    }

    @Override
    public void setMode(int color) {
        // Splits RGB into three floats by dividing by 255; the top byte is ignored.
        setScale(((color >> 16) & 255) / 255.0f);
        setScale(((color >> 8) & 255) / 255.0f);
        setScale((color & 255) / 255.0f);
    }

    @Override
    public int count() {
        return 0;
    }

    @Override
    public void setIndex(int i) {
    }

    @Override
    public void finish() {
    }

    public String getMaterialText() {
        StringBuilder sb = new StringBuilder();
        // The glass material always comes first and has a fixed colour.
        writeMaterial(sb, "eeeeff", "glass", true);
        Iterator it = this.writtenMaterials.iterator();
        while (it.hasNext()) {
            String material = (String) it.next();
            writeMaterial(sb, material, material, false);
        }
        return sb.toString();
    }

    public interface TextSink {
        void writeFloat(float value);

        void writeText(String text);
    }
}
