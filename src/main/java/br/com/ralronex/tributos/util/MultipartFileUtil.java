package br.com.ralronex.tributos.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

import org.springframework.util.FileCopyUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * Builds MultipartFiles from files on disk, for code that sends local files through the same
 * paths as uploads.
 */
public final class MultipartFileUtil {

    private static final String TIPO_PADRAO = "application/octet-stream";

    private MultipartFileUtil() {
    }

    /**
     * An in-memory MultipartFile with the file's bytes, named after the file (name and original
     * name), with the content type the system detects for it (application/octet-stream when
     * unknown). The file may be deleted afterwards.
     */
    public static MultipartFile createMultipartFileByPath(Path path) throws IOException {
        Objects.requireNonNull(path, "O caminho do arquivo é obrigatório.");
        byte[] conteudo = Files.readAllBytes(path);
        String nome = path.getFileName().toString();
        String tipo = Objects.requireNonNullElse(Files.probeContentType(path), TIPO_PADRAO);
        return new ArquivoEmMemoria(nome, tipo, conteudo);
    }

    /** MultipartFile over a byte array that keeps the original file name. */
    private static final class ArquivoEmMemoria implements MultipartFile {

        private final String nome;
        private final String tipo;
        private final byte[] conteudo;

        private ArquivoEmMemoria(String nome, String tipo, byte[] conteudo) {
            this.nome = nome;
            this.tipo = tipo;
            this.conteudo = conteudo;
        }

        @Override
        public String getName() {
            return nome;
        }

        @Override
        public String getOriginalFilename() {
            return nome;
        }

        @Override
        public String getContentType() {
            return tipo;
        }

        @Override
        public boolean isEmpty() {
            return conteudo.length == 0;
        }

        @Override
        public long getSize() {
            return conteudo.length;
        }

        @Override
        public byte[] getBytes() {
            return conteudo.clone();
        }

        @Override
        public InputStream getInputStream() {
            return new ByteArrayInputStream(conteudo);
        }

        @Override
        public void transferTo(File dest) throws IOException {
            FileCopyUtils.copy(conteudo, dest);
        }
    }
}
