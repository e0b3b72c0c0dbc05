/*
 * Wraps an in-memory byte array as a Spring MultipartFile so bytes can go where an uploaded file
 * is expected, with both names fixed to "file" and a null array turned into an empty one.
 */
package br.com.ralronex.tributos.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import org.springframework.lang.Nullable;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.multipart.MultipartFile;

public class ByteMultipartFile implements MultipartFile {

	private final String name;
	private final String originalFilename;
	@Nullable
	private final String contentType;
	private final byte[] content;

	/**
	 * Create a new ByteMultipartFile with the given content.
	 * @param content the file content (may be {@code null})
	 */
	public ByteMultipartFile(@Nullable byte[] content, @Nullable String contentType) {
		this.name = "file";
		this.originalFilename = "file";
		// A null array becomes an empty one, so the size, emptiness and stream methods always read
		// a real array.
		this.content = checkContent(content);
		this.contentType = contentType;
	}

	private static byte[] checkContent(byte[] content) {
		if(Objects.isNull(content)) {
			return new byte[]{};
		}
		return content;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public String getOriginalFilename() {
		return this.originalFilename;
	}

	@Override
	@Nullable
	public String getContentType() {
		return this.contentType;
	}

	@Override
	public boolean isEmpty() {
		// True for a zero-length array and for a null passed to the constructor.
		return this.content.length == 0;
	}

	@Override
	public long getSize() {
		return this.content.length;
	}

	@Override
	public byte[] getBytes() {
		return this.content;
	}

	@Override
	public InputStream getInputStream() {
		// Each call builds a fresh stream over the same array, so the content can be read again
		// from the start.
		return new ByteArrayInputStream(this.content);
	}

	@Override
	public void transferTo(File dest) throws IOException {
		FileCopyUtils.copy(this.content, dest);
	}

}
