package br.com.ralronex.unico.client;

import br.com.ralronex.arquivos.domain.response.ArquivoUrl;
import br.com.ralronex.unico.client.dto.ArquivoDTO;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.multipart.MultipartFile;

/**
 * The Único file storage: uploads a file with its metadata, reads the metadata back, deletes it,
 * and hands out signed URLs to download or display it.
 */
@FeignClient(name = "unico-arquivos-storage", url = "${eureka-host:http://localhost:8761}/unico-api/api/arquivos-storage")
public interface ArquivoStorageFeignClient {

    /**
     * Sent as multipart form data: the metadata as the "arquivo" part and the content as the
     * "file" part. Returns the stored metadata, with its id and path.
     */
    @PostMapping(consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    ArquivoDTO createWithFile(@RequestPart("arquivo") ArquivoDTO arquivo, @RequestPart("file") MultipartFile file);

    @GetMapping("/{id}")
    ArquivoDTO findOne(@PathVariable("id") Long id);

    @DeleteMapping("/{id}")
    void delete(@PathVariable("id") Long id);

    /**
     * Signed URL that downloads the file under the given name.
     */
    @GetMapping("/url-download")
    ArquivoUrl getUrlDownload(@RequestParam("fullPath") String fullPath, @RequestParam("nome") String nome);

    /**
     * Signed URL that shows the file in the browser.
     */
    @GetMapping("/url-display")
    ArquivoUrl getUrlDisplay(@RequestParam("fullPath") String fullPath, @RequestParam("nome") String nome);
}
