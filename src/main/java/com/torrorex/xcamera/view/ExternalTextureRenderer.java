/*
 * Draws a quad covering the viewport and samples an external OES texture, such as one fed by a
 * SurfaceTexture. The constructor fills direct native-order buffers with the quad corners, draw
 * indices and base texture coordinates, then compiles and links the two shaders. Both the
 * constructor and draw need a current GL ES 2.0 context on the calling thread. draw binds the
 * texture to unit 0, transforms the texture coordinates on the CPU by the given 4x4 matrix and
 * draws two indexed triangles.
 */
package com.torrorex.xcamera.view;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class ExternalTextureRenderer {
    private FloatBuffer vertexBuffer;
	private ShortBuffer drawListBuffer;
	private FloatBuffer textureBuffer;

 
	/**
	 * Clip-space corners covering the whole viewport; entry i pairs with entry i of
	 * TEXTURE_COORDS.
	 */
	static float VERTEX_COORDS[] = {   // in counterclockwise order:  
		-1.0f,  1.0f,
		-1.0f, -1.0f,
		 1.0f, -1.0f,
		 1.0f,  1.0f,
	};

	/**
	 * Vertex 0 at top-left (-1,1) gets (0,0) and vertex 2 at bottom-right gets (1,1), before any
	 * matrix is applied.
	 */
	static float TEXTURE_COORDS[] = {   // in counterclockwise order:
		   0.0f, 0.0f,  
		   1.0f, 0.0f,  
		   1.0f, 1.0f,  
		   0.0f, 1.0f,
	};
	
	
	/**
	 * Triangles (0,1,2) and (0,2,3) share the diagonal 0-2 and together fill the square.
	 */
	private short drawOrder[] = { 0, 1, 2, 0, 2, 3 }; // order to draw vertices  
	private static final int COORDS_PER_VERTEX = 2;  
	/**
	 * 8 bytes; also used for the texture pointer because both arrays hold two floats per vertex.
	 */
	private final int vertexStride = COORDS_PER_VERTEX * 4; // 4 bytes per float  
	 
	private final int program;  
	private int textureId;
 
	private final String vertexShaderCode = "attribute vec4 vPosition;attribute vec2 inputTextureCoordinate;varying vec2 textureCoordinate;void main()"  
			+ "{"+ "gl_Position = vPosition;textureCoordinate = inputTextureCoordinate;" + "}";  
	   
	private final String fragmentShaderCode = "#extension GL_OES_EGL_image_external : require\n"  
			+ "precision mediump float;" + "varying vec2 textureCoordinate;\n" + 
			"uniform samplerExternalOES s_texture;\n" + 
			"void main() {" + 
		     "  gl_FragColor = texture2D( s_texture, textureCoordinate );\n" + 
		    "}";
	 
	private int positionHandle;
	private int texCoordHandle;
	
	public ExternalTextureRenderer(int texture){  
		textureId = texture;
		// GL reads attribute data from native memory, so the buffers are direct and in native byte
		// order.
		ByteBuffer bb = ByteBuffer.allocateDirect(VERTEX_COORDS.length * 4);  
		bb.order(ByteOrder.nativeOrder());  
		vertexBuffer = bb.asFloatBuffer();  
		vertexBuffer.put(VERTEX_COORDS);  
		((Buffer) vertexBuffer).position(0);  
	 
		ByteBuffer dlb = ByteBuffer.allocateDirect(drawOrder.length * 2);  
		dlb.order(ByteOrder.nativeOrder());  
		drawListBuffer = dlb.asShortBuffer();  
		drawListBuffer.put(drawOrder);  
		((Buffer) drawListBuffer).position(0);  
	 
		ByteBuffer textureBB = ByteBuffer.allocateDirect(TEXTURE_COORDS.length * 4);  
		textureBB.order(ByteOrder.nativeOrder());  
		textureBuffer = textureBB.asFloatBuffer();  
		textureBuffer.put(TEXTURE_COORDS);  
		((Buffer) textureBuffer).position(0);  
		
		// Both shaders must compile before they are attached and linked into the program used by
		// draw.
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);  
		int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);  
		program = GLES20.glCreateProgram();  
		GLES20.glAttachShader(program, vertexShader);  
		GLES20.glAttachShader(program, fragmentShader);  
		GLES20.glLinkProgram(program);
	}  
	 
	/** 
	 * Encapsulates the OpenGL ES instructions for drawing this shape. 
	 *  
	 * @param texMtx 
	 *            - The transform matrix applied to the texture coordinates. 
	 */
	public void draw(float[] texMtx)
	{
		GLES20.glUseProgram(program);  
	 
		// Unit 0 is the default value of the s_texture sampler, which is never set explicitly.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);  
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);  
	 
		// get handle to vertex shader's vPosition member  
		positionHandle = GLES20.glGetAttribLocation(program, "vPosition");  
	 
		// Enable a handle to the triangle vertices  
		GLES20.glEnableVertexAttribArray(positionHandle);  
	 
		// Prepare the vertex coordinate data  
		GLES20.glVertexAttribPointer(positionHandle, COORDS_PER_VERTEX,  
		    GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);  
	 
		texCoordHandle = GLES20.glGetAttribLocation(program,  
		    "inputTextureCoordinate");  
	 
		GLES20.glEnableVertexAttribArray(texCoordHandle);  
	 
		((Buffer) textureBuffer).clear();
		// clear resets the position to 0 and put moves it to the end, so the position is reset
		// before GL reads from the start.
		textureBuffer.put(transformTexCoords(TEXTURE_COORDS,texMtx));
		((Buffer) textureBuffer).position(0);
		GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT,  
		    false, vertexStride, textureBuffer);
	 
	 
		// Draw the square  
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawOrder.length,  
		    GLES20.GL_UNSIGNED_SHORT, drawListBuffer);  
	 
		// Disable vertex array  
		GLES20.glDisableVertexAttribArray(positionHandle);  
		GLES20.glDisableVertexAttribArray(texCoordHandle);  
	}  
 
	
	/** 
	 * Utility method for compiling a OpenGL shader. 
	 *  
	 * @param type
	 *            - Vertex or fragment shader type. 
	 * @param shaderCode
	 *            - String containing the shader code. 
	 * @return - Returns an id for the shader. 
	 */
	private int loadShader(int type, String shaderCode){  
		int shader = GLES20.glCreateShader(type);  
		GLES20.glShaderSource(shader, shaderCode);  
		GLES20.glCompileShader(shader);  
		return shader;
	}

	/**
	 * Extends each (s,t) to (s,t,0,1), multiplies by m and keeps x and y. With the identity the
	 * coordinates are unchanged; a matrix that flips t by -1 and adds 1 maps (0,0) to (0,1).
	 */
	private float[] transformTexCoords(float[] texCoords,float[] m) {
		float[] result = new float[(texCoords.length)];

		float[] z = new float[4];
		for(int i=0;i<texCoords.length;i+=2){
			// m is read as a column-major 4x4 matrix, the layout android.opengl.Matrix uses.
			Matrix.multiplyMV(z, 0, m, 0, new float[]{texCoords[i],texCoords[i+1],0,1}, 0);
			float a = z[0];
			float b = z[1];
			
			result[i]=a;
			result[i+1]=b;
			
		}
		return result;
	}
}
