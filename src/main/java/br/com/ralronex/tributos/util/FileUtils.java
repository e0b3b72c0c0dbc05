/*
 * Static helpers for packing bytes into ZIP archives, pulling named entries back out of ZIP bytes
 * or uploaded multipart files, parsing fixed-width text fields into numbers and dates, hashing
 * content, and fetching stored files through a storage client. The class keeps no state, so the
 * methods can be called in any order. The tryParse methods all go through convertValueOrNull,
 * which uses isNullOrEmptyOrZero as its gate and turns any conversion failure into null. The
 * multipart unzip first validates the name with verificarZipExtension, then checks disk space with
 * verificarDiscoDisponivel before writing. Most failures surface as EloValidationException, often
 * with the cause's message folded into the text.
 */
package br.com.ralronex.tributos.util;

import br.com.ralronex.arquivos.domain.request.ArquivoFindRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoNovoRequest;
import br.com.ralronex.arquivos.domain.response.ArquivoContent;
import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.tributos.service.resolvers.arquivoclient.ArquivoClientMinioResolver;
import br.com.ralronex.unico.client.ArquivoStorageFeignClient;
import br.com.ralronex.unico.client.dto.ArquivoDTO;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import lombok.experimental.UtilityClass;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.IOUtils;
import org.openl.util.StringUtils;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.web.multipart.MultipartFile;

import static java.util.Objects.requireNonNull;

@Slf4j
@UtilityClass
public class FileUtils {

    public static String bytesToText(byte[] bytes) {
        // Null passes through as null rather than failing, so callers can chain this on optional
        // content.
        return Objects.isNull(bytes) ? null
                                     : new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Accepts either Base64 or plain text: valid Base64 yields its decoded bytes after a round
     * trip through a UTF-8 String, and anything else yields the text's own UTF-8 bytes. For
     * example, "abc!" contains a character outside the Base64 alphabet, so the decoder throws and
     * the method returns the bytes of "abc!" unchanged.
     */
    public static byte[] safeTextToBytes(String text) {
        if (text == null || text.isEmpty()) {
            // Null and empty both give a zero-length array, never null.
            return new byte[0];
        }
        try {
            byte[] decodedBytes = Base64.getDecoder().decode(text);
            String decodedText = new String(decodedBytes, StandardCharsets.UTF_8);

            return decodedText.getBytes(StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            log.debug("Base64 não válido: {}", e.getMessage());
        } catch (Exception e) {
            log.warn("Erro inesperado ao decodificar Base64: {}", e.getMessage());
        }

        return text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Builds the whole archive in memory, with one entry per map key holding that request's
     * content; the map's iteration order becomes the entry order.
     */
    public static byte[] zipBytes(Map<String, ArquivoNovoRequest> files) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ZipOutputStream zipOutputStream = new ZipOutputStream(byteArrayOutputStream);

        try {
            for (Map.Entry<String, ArquivoNovoRequest> file : files.entrySet()) {
                // Reads each file's full content into memory before writing, so the entry size can
                // be set ahead of the data.
                byte[] byteArray = IOUtils.toByteArray(file.getValue().getContent());

                ZipEntry zipEntry = new ZipEntry(file.getKey());
                zipEntry.setSize(byteArray.length);

                zipOutputStream.putNextEntry(zipEntry);
                zipOutputStream.write(byteArray);
                zipOutputStream.closeEntry();
            }
            // Closing writes the ZIP central directory; without it the bytes returned below would
            // not form a readable archive.
            zipOutputStream.close();
        } catch (Exception e) {
            // Any failure, including a read error on one file's content, is replaced by a single
            // generic message and the original exception is not kept as the cause.
            throw new EloValidationException("Erro ao compactar arquivos em .zip.");
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Single-entry variant. The entry gets the given filename and the whole input array, and the
     * stream is closed before the buffer is read so that the result is a complete archive.
     */
    public static byte[] zipBytes(String filename, byte[] input) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ZipOutputStream zipOutputStream = new ZipOutputStream(byteArrayOutputStream);

        ZipEntry zipEntry = new ZipEntry(filename);
        try {
            zipEntry.setSize(input.length);
            zipOutputStream.putNextEntry(zipEntry);
            zipOutputStream.write(input);
            zipOutputStream.closeEntry();
            zipOutputStream.close();
        } catch (Exception e) {
            throw new EloValidationException("Erro ao compactar arquivo em .zip.");
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * The name is used as the temp-file prefix and the extension as its suffix, so the extension
     * should include its dot, such as ".txt". The file is created in the platform's default temp
     * directory.
     */
    public static File createTempFile(String nome, String extensao, byte[] content) throws IOException {
        requireNonNull(nome, "O nome do arquivo temporário precisa ser informado.");
        requireNonNull(extensao, "A extensão do arquivo temporário precisa ser informada.");

        Path path = Files.createTempFile(nome, extensao);
        // The temp file already exists and is empty at this point, so CREATE only opens it; a null
        // content array fails here.
        return Files.write(path, content, StandardOpenOption.CREATE).toFile();
    }

    /**
     * Returns the named entry's text with each line ending in "\n", so CRLF endings become LF and
     * a final newline is always added. If no entry matches, the result is an empty string rather
     * than an error.
     */
    public static String unzipFileToString(byte[] bytes, String nomeArquivo) {
        try (ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
             ZipInputStream zipInputStream = new ZipInputStream(byteArrayInputStream)) {

            StringBuilder conteudoArquivo = new StringBuilder();
            ZipEntry arquivo;

            while ((arquivo = zipInputStream.getNextEntry()) != null) {
                // The name must match exactly, including any folder prefix inside the archive; the
                // lookup is case-sensitive.
                if (arquivo.getName().equals(nomeArquivo)) {
                    BufferedReader bufferedReader = new BufferedReader(
                            new InputStreamReader(zipInputStream, StandardCharsets.UTF_8));
                    String linha;
                    while ((linha = bufferedReader.readLine()) != null) {
                        conteudoArquivo.append(linha).append("\n");
                    }
                    zipInputStream.closeEntry();
                }
            }
            return conteudoArquivo.toString();

        } catch (Exception e) {
            // Every failure, whether corrupt ZIP data or a decoding error, is reported as one
            // validation exception that carries only the cause's message.
            throw new EloValidationException(
                    String.format("Falha ao descompactar arquivo zip. Erro: %s", e.getMessage()));
        }
    }

    /**
     * ZIP entries read from a stream often report a size of -1 until their data is read. In that
     * case the method requires at least 500 * 1024 * 1024 = 524,288,000 usable bytes. When the
     * size is known, it only requires that the size not exceed the free space.
     */
    private static void verificarDiscoDisponivel(final ZipEntry arquivo, final long espacoDisponivel) {
        long tamanhoDescompactado = arquivo.getSize();
        if (tamanhoDescompactado != -1) {
            if (tamanhoDescompactado > espacoDisponivel) {
                throw new EloValidationException("Arquivo descompactado muito grande. Tamanho: " +
                        tamanhoDescompactado + " bytes, Espaço disponível: " + espacoDisponivel + " bytes");
            }
        } else {
            if (espacoDisponivel < 500 * 1024 * 1024) {
                throw new EloValidationException("Espaço insuficiente e tamanho do arquivo desconhecido");
            }
        }
    }

    /**
     * Only checks that the name is non-null and contains a dot somewhere; the text after the dot
     * is not checked.
     */
    public static void verificarZipExtension(final String zipFileName) {
        if (zipFileName == null || !zipFileName.contains(".")) {
            throw new EloValidationException("Nome do arquivo ZIP inválido.");
        }
    }

    /**
     * Streams the entry whose name matches the upload's name with its last extension swapped for
     * ".txt" into a new temp file and returns that path. For example, "dados.zip" means the method
     * looks for "dados.txt" and writes it to a temp file prefixed "dados". The caller owns the
     * returned file and must delete it.
     */
    public static Path unzipMultiPartFileAndSaveTxt(MultipartFile file) {
        Path tempTxtPath = null;
        try (InputStream inputStream = file.getInputStream();
             ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {

            final String zipFileName = file.getOriginalFilename();
            verificarZipExtension(zipFileName);

            // Nome esperado para o arquivo dentro do ZIP
            final String expectedFileName = zipFileName.replaceFirst("\\.[^.]+$", ".txt");

            // The temp file is created before the ZIP is scanned so that its directory can be used
            // for the free-space check below.
            tempTxtPath = Files.createTempFile(expectedFileName.replaceFirst("\\.[^.]+$", ""), ".txt");

            Path baseDir = tempTxtPath.getParent();
            // Free space is read once up front, so files written by others during extraction are
            // not taken into account.
            long espacoDisponivel = Files.getFileStore(baseDir).getUsableSpace();

            ZipEntry arquivo;
            while ((arquivo = zipInputStream.getNextEntry()) != null) {
                if (arquivo.getName().equals(expectedFileName)) {
                    verificarDiscoDisponivel(arquivo, espacoDisponivel);

                    Path arquivoDestino = tempTxtPath;

                    try (OutputStream outputStream = Files.newOutputStream(arquivoDestino);
                         BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream, 64 * 1024)) {

                        byte[] buffer = new byte[8192];
                        int bytesRead;
                        // Copies in 8 KB chunks through a 64 KB buffered stream, so the entry is
                        // never held whole in memory.
                        while ((bytesRead = zipInputStream.read(buffer)) != -1) {
                            bufferedOutputStream.write(buffer, 0, bytesRead);
                        }
                        bufferedOutputStream.flush();
                    }
                    return arquivoDestino;
                }
                zipInputStream.closeEntry();
            }

            // Reaching this line means no entry matched. The exception is caught by the block
            // below, which deletes the empty temp file and rethrows with the "Falha ao
            // descompactar" prefix.
            throw new EloValidationException("Arquivo esperado (" + expectedFileName + ") não encontrado no ZIP");

        } catch (Exception e) {
            // On any failure the partial or empty temp file is removed, so the caller only ever
            // receives a path after a successful copy.
            if (tempTxtPath != null) {
                try {
                    Files.deleteIfExists(tempTxtPath);
                } catch (IOException ex) {
                    log.warn("Não foi possível remover o arquivo temporário: {}", ex.getMessage());
                }
            }
            throw new EloValidationException("Falha ao descompactar e salvar arquivo: " + e.getMessage());
        }
    }

    /**
     * Returns the text after the last dot without the dot. For example, "notas.tar.gz" gives "gz".
     * Both ".env", where the dot comes first, and "nome.", where it comes last, are rejected.
     */
    public static String getFileExtension(String fileName) {
        if (Objects.isNull(fileName) || fileName.trim().isEmpty()) {
            throw new EloValidationException("Nome do arquivo inválido.");
        }

        int ultimoPonto = fileName.lastIndexOf('.');
        if (ultimoPonto == -1) {
            throw new EloValidationException("Extensão do arquivo não encontrada.");
        }

        if (ultimoPonto == 0 || ultimoPonto == fileName.length() - 1) {
            throw new EloValidationException("Extensão do arquivo inválida.");
        }

        return fileName.substring(ultimoPonto + 1);
    }

    /**
     * Offsets are zero-based and the end is exclusive, so for line "ABCDEF", start 2 and length 3
     * the result is "CDE". A line that is too short throws StringIndexOutOfBoundsException.
     */
    public static String extractFixedLengthField(String line, int startIndex, int length) {
        return line.substring(startIndex, startIndex + length);
    }

    public static Long tryParseLongOrNull(String value) {
        return convertValueOrNull(value, Long::valueOf);
    }

    public static BigDecimal tryParseBigDecimalOrNull(String value) {
        // Turns a decimal comma into a point and strips leading zeros, keeping a single zero if
        // the text is all zeros. For example, "0012,50" becomes "12.50", and "000" becomes "0". A
        // value like "1.234,56" becomes "1.234.56", which fails to parse and so returns null.
        return convertValueOrNull(value, v -> new BigDecimal(v.replace(",", ".").replaceFirst("^0+(?!$)", "")));
    }

    public static LocalDate tryParseLocalDateOrNull(String value, String datePattern) {
        return convertValueOrNull(value, v -> parseLocalDateValue(v, datePattern));
    }

    private static LocalDate parseLocalDateValue(String value, String pattern) {
        // A new formatter is built from the pattern on every call; an invalid pattern throws here,
        // which the caller turns into null.
        return LocalDate.parse(value, DateTimeFormatter.ofPattern(pattern));
    }

    public static LocalDateTime tryParseLocalDateTimeOrNull(String value, String dateTimePattern) {
        return convertValueOrNull(value, v -> parseLocalDateTimeValue(v, dateTimePattern));
    }

    private static LocalDateTime parseLocalDateTimeValue(String value, String pattern) {
        return LocalDateTime.parse(value, DateTimeFormatter.ofPattern(pattern));
    }

    /**
     * Blank and "0" values give null without calling the converter, and any exception thrown by
     * the converter also gives null, so a bad value cannot be told apart from an absent one.
     */
    private static <T> T convertValueOrNull(String value, Function<String, T> converter) {
        if (isNullOrEmptyOrZero(value)) {
            return null;
        }

        try {
            return converter.apply(value);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNullOrEmptyOrZero(String value) {
        // Only the exact text "0", after trimming, counts as zero. " 0 " is treated as zero, but
        // "00" and "0,00" are not and reach the converters.
        return StringUtils.isBlank(value) || "0".equals(value.trim());
    }

    /**
     * Creates the archive directly if it is missing. Otherwise it writes a temp copy in the same
     * directory with the old entries followed by the new ones, then moves it over the original so
     * the original stays intact if the copy fails.
     */
    public static void addFilesToExistingZip(Path zipPath, Map<String, byte[]> arquivos) throws IOException {
        if (!Files.exists(zipPath)) {
            log.debug("Arquivo ZIP '{}' não encontrado. Criando um novo com os arquivos especificados.", zipPath);
            try (FileOutputStream fos = new FileOutputStream(zipPath.toString());
                 ZipOutputStream zos = new ZipOutputStream(fos)) {

                for (Map.Entry<String, byte[]> arquivo : arquivos.entrySet()) {
                    ZipEntry zipEntry = new ZipEntry(arquivo.getKey());
                    zipEntry.setSize(arquivo.getValue().length);

                    zos.putNextEntry(zipEntry);
                    zos.write(arquivo.getValue());
                    zos.closeEntry();
                }
            }
            return;
        }

        // Keeping the temp file in the same directory as the target keeps the later move on the
        // same file store.
        Path tempZipPath = Files.createTempFile(zipPath.getParent(), "tempZip", ".zip");

        try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(tempZipPath))) {
            // An existing zero-byte file is treated as an empty archive instead of being opened as
            // a ZipFile.
            if (Files.exists(zipPath) && Files.size(zipPath) > 0) {
                try (ZipFile zipFile = new ZipFile(zipPath.toFile())) {
                    Enumeration<? extends ZipEntry> entries = zipFile.entries();

                    // Copia as entradas existentes
                    while (entries.hasMoreElements()) {
                        ZipEntry oldEntry = entries.nextElement();
                        // Only the entry name is carried over into a fresh entry, so the copied
                        // data is compressed again and does not reuse the old entry's size or
                        // compression settings.
                        zos.putNextEntry(new ZipEntry(oldEntry.getName()));

                        if (!oldEntry.isDirectory()) {
                            try (InputStream is = zipFile.getInputStream(oldEntry)) {
                                byte[] buffer = new byte[1024];
                                int length;
                                while ((length = is.read(buffer)) > 0) {
                                    zos.write(buffer, 0, length);
                                }
                            }
                        }
                        zos.closeEntry();
                        log.debug("Entrada existente '{}' copiada para o ZIP temporário.", oldEntry.getName());
                    }
                }
            }

            // New entries are appended after the copied ones. A key equal to an existing entry
            // name makes ZipOutputStream throw a ZipException, which the catch below handles by
            // deleting the temp file.
            for (Map.Entry<String, byte[]> arquivo : arquivos.entrySet()) {
                ZipEntry zipEntry = new ZipEntry(arquivo.getKey());
                zipEntry.setSize(arquivo.getValue().length);

                zos.putNextEntry(zipEntry);
                zos.write(arquivo.getValue());
                zos.closeEntry();
            }
        } catch (IOException | RuntimeException e) {
            Files.deleteIfExists(tempZipPath);
            throw e;
        }

        try {
            // The original is replaced only after the temp archive has been fully written and
            // closed by the try-with-resources above.
            Files.move(tempZipPath, zipPath, StandardCopyOption.REPLACE_EXISTING);
            log.debug("ZIP original substituído pelo ZIP atualizado.");
        } catch (IOException e) {
            Files.deleteIfExists(tempZipPath);
            throw new IOException("Falha ao substituir o arquivo ZIP original: " + e.getMessage(), e);
        }
    }

    /**
     * Calcula o hash SHA-256 de um conteúdo em bytes.
     *
     * @param bytes Conteúdo do arquivo.
     * @return Hash SHA-256 em hexadecimal.
     */
    public static String calcularHashSha256(byte[] bytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hashBytes = digest.digest(bytes);
            // A positive-sign BigInteger avoids negative values for hashes whose first byte is
            // high, and "%064x" pads the result with leading zeros to the full 64 hex digits of a
            // 32-byte digest.
            return String.format("%064x", new java.math.BigInteger(1, hashBytes));
        } catch (NoSuchAlgorithmException e) {
            throw new EloValidationException("Algoritmo SHA-256 não disponível: " + e.getMessage());
        }
    }

    /**
     * Extrai um arquivo específico de um ZIP em memória e retorna seu conteúdo em bytes.
     *
     * <p>
     * Se o arquivo não for encontrado no ZIP informado, lança uma {@link EloValidationException}.
     * </p>
     *
     * @param zipBytes    conteúdo binário do arquivo ZIP (em memória).
     * @param nomeArquivo nome do arquivo a ser extraído.
     * @return bytes do conteúdo do arquivo extraído.
     * @throws IOException           se ocorrer erro de leitura/descompactação.
     * @throws EloValidationException se o arquivo não for encontrado no ZIP.
     */
    public static byte[] extrairArquivoDoZip(byte[] zipBytes, String nomeArquivo) throws IOException {
        try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zipBytes))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                // Unlike unzipFileToString, the match ignores case, and the first matching entry
                // wins.
                if (entry.getName().equalsIgnoreCase(nomeArquivo)) {
                    return zis.readAllBytes();
                }
            }
        }

        throw new EloValidationException("Arquivo '" + nomeArquivo + "' não encontrado dentro do ZIP.");
    }

    public static void deleteArquivoByPath(Path path) throws IOException {
        Files.deleteIfExists(path);
    }

    /**
     * Zips only the regular files directly inside the folder, without recursing, and names each
     * entry by its file name alone. Entry order follows Files.list, which does not guarantee any
     * order.
     */
    public static byte[] zipBytesByPath(String folderPath) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ZipOutputStream zipOutputStream = new ZipOutputStream(byteArrayOutputStream);

        try {
            Path dirPath = Paths.get(folderPath);
            if (!Files.exists(dirPath) || !Files.isDirectory(dirPath)) {
                throw new IllegalArgumentException("O caminho informado não é um diretório válido.");
            }

            try (Stream<Path> arquivosDir = Files.list(dirPath)) {
                arquivosDir
                    .filter(Files::isRegularFile) // Apenas arquivos, ignora subpastas
                    .forEach(filePath -> {
                        try (InputStream inputStream = Files.newInputStream(filePath)) {
                            byte[] fileBytes = inputStream.readAllBytes();

                            ZipEntry zipEntry = new ZipEntry(filePath.getFileName().toString());
                            zipOutputStream.putNextEntry(zipEntry);
                            zipOutputStream.write(fileBytes);
                            zipOutputStream.closeEntry();

                        } catch (Exception e) {
                            // This per-file message does not reach the caller, because the outer
                            // catch replaces it with the generic message.
                            throw new EloValidationException("Erro ao adicionar arquivo ao zip: " + filePath);
                        }
                    });
            }

            // finish writes the central directory without closing the stream, which is enough
            // because the target is an in-memory buffer.
            zipOutputStream.finish();
            return byteArrayOutputStream.toByteArray();

        } catch (Exception e) {
            throw new EloValidationException("Erro ao compactar arquivos em .zip.");
        }
    }

    /**
     * Resolves a file in two steps: the Feign client fetches the metadata for the id to get its
     * full path, then the resolved storage client downloads the content using that path and the
     * tenant from the current tenant context.
     */
    public static InputStream getFileStream(Long idArquivo, ArquivoClientMinioResolver minioResolver, ArquivoStorageFeignClient feignClient) {
        final ArquivoDTO arquivoDto = feignClient.findOne(idArquivo);
        log.debug("Buscando url de download do arquivo");
        final ArquivoFindRequest arquivoFindRequest = ArquivoFindRequest.create(
                Tenant.create(TenantContextHolder.getTenantId().orElse("")),
                arquivoDto.getFullPath()
        );
        return minioResolver.getArquivoClient()
                .buscarArquivo(arquivoFindRequest)
                .map(ArquivoContent::getContent)
                .orElseThrow(() -> new EloValidationException("Erro ao baixar o arquivo"));
    }

    /**
     * The resource is meant for uploading decoded Base64 content where a filename is required. The
     * Base64 decoder throws IllegalArgumentException on invalid input.
     */
    public static ByteArrayResource getByteArrayResource(String base64, String nomeArquivo) {
        byte[] conteudo = Base64.getDecoder().decode(base64);
        return new ByteArrayResource(conteudo) {
            @Override
            public String getFilename() {
                return nomeArquivo;
            }
        };
    }
}
