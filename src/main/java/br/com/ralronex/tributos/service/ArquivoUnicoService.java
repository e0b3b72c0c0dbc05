/*
 * Stores PDFs in a file-storage service through a Feign client and reads them back. Saving uploads
 * the bytes with descriptive metadata and returns the id of the created record. Downloading looks
 * that record up by id, asks the same client for a signed URL built from its path and name, then
 * performs a plain GET on that URL with RestTemplate. Failures while parsing the URL or fetching
 * the bytes are logged and rethrown as a BAD_REQUEST ArquivoUnicoException.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.arquivos.domain.response.ArquivoUrl;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.tributos.dto.ArquivoUnicoSalvarDTO;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.exception.ArquivoUnicoException;
import br.com.ralronex.tributos.util.ByteMultipartFile;
import br.com.ralronex.unico.client.ArquivoStorageFeignClient;
import br.com.ralronex.unico.client.dto.ArquivoDTO;

import java.net.URI;
import java.time.LocalDate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class ArquivoUnicoService {

  private final ArquivoStorageFeignClient arquivoStorageFeignClient;

  private final RestTemplate restTemplate;

  private static final Logger LOGGER = LoggerFactory.getLogger(ArquivoUnicoService.class);

  public ArquivoUnicoService(ArquivoStorageFeignClient arquivoStorageFeignClient,
    RestTemplate restTemplate) {
    this.arquivoStorageFeignClient = arquivoStorageFeignClient;
    this.restTemplate = restTemplate;
  }

  /**
   * Builds the storage record from the DTO plus the current user's id, today's date and a fixed
   * module, with several positional arguments left null. Returns the id that the create call
   * reports.
   */
  public Long salvarPDF(ArquivoUnicoSalvarDTO arquivoUnicoSalvarDTO) {
    // The content type is fixed as PDF whatever bytes the DTO carries.
    ByteMultipartFile byteMultipartFile = new ByteMultipartFile(arquivoUnicoSalvarDTO.getContent(), "application/pdf");
    ArquivoDTO arquivoDTO =
      new ArquivoDTO(null, arquivoUnicoSalvarDTO.getFileName(), SecurityUtils.getUserId(),
        arquivoUnicoSalvarDTO.getTipoArquivo(), Modulo.OXY_TRIBUTOS, arquivoUnicoSalvarDTO.getDiretorio(), LocalDate.now(),
        "application/pdf", null, null, arquivoUnicoSalvarDTO.getMetadados());

    return arquivoStorageFeignClient.createWithFile(arquivoDTO, byteMultipartFile).getId();
  }

  public byte[] baixarPDF(Long id) {
    ArquivoDTO arquivoDTO = arquivoStorageFeignClient.findOne(id);
    // The URL request needs the stored record's full path and name, so the lookup by id must come
    // first.
    ArquivoUrl arquivoUrl = arquivoStorageFeignClient.getUrlDownload(arquivoDTO.getFullPath(), arquivoDTO.getNome());
    try {
      // Parsing inside the try means a malformed signed URL is reported as ArquivoUnicoException,
      // the same as a failed GET below.
      URI uri = new URI(arquivoUrl.getUrlAssinada());
      // the signed query string is left out of the log
      LOGGER.info("Baixando arquivo pdf que foi gerado pelo unico... Url: {}",
        uri.getScheme() + "://" + uri.getRawAuthority() + uri.getRawPath());
      ResponseEntity<byte[]> response =
      restTemplate.exchange(uri, HttpMethod.GET, HttpEntity.EMPTY,
        byte[].class);
      // The body is returned as is, so it can be null when the response has none.
      return response.getBody();
    } catch (Exception ex) {
      LOGGER.error("Erro ao baixar arquivo pdf que foi gerado pelo unico", ex);
      // Keeps the original message and cause under a fixed BAD_REQUEST status.
      throw new ArquivoUnicoException(HttpStatus.BAD_REQUEST, ex.getMessage(), ex);
    }
  }

}
