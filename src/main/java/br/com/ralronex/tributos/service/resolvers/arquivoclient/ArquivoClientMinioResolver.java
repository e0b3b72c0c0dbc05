package br.com.ralronex.tributos.service.resolvers.arquivoclient;

import br.com.ralronex.arquivos.client.ArquivoClient;
import br.com.ralronex.arquivos.client.ArquivoTempClient;
import br.com.ralronex.arquivos.domain.Arquivo;
import br.com.ralronex.arquivos.domain.request.ArquivoNovoRequest;
import br.com.ralronex.arquivos.domain.support.ContentType;
import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.multitenant.filter.TenantContextHolder;

import java.io.InputStream;
import java.util.UUID;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Getter
public class ArquivoClientMinioResolver {

  private final ArquivoClient arquivoClient;

  private final ArquivoTempClient arquivoClientTemp;

  /**
   * Stores the content as CSV in the temporary storage, asking for the path
   * /<tenant>/oxy_tributos/<filepath>/<random UUID> (tenant 7 and filepath "rocada" give
   * "/7/oxy_tributos/rocada/<uuid>"), so repeated uploads of one file name never share a path. The
   * returned Arquivo is the storage client's, with the key the file was stored under.
   */
  public Arquivo uploadToS3Temp(String filepath, InputStream content, String filename) {
    final UUID id = UUID.randomUUID();
    final String fullPath = String.format("/%s/oxy_tributos/%s/%s", TenantContextHolder.getCurrentTenantId(), filepath, id);
    final ArquivoNovoRequest request = ArquivoNovoRequest.builder(Tenant.create(TenantContextHolder.getCurrentTenantId()), Modulo.OXY_TRIBUTOS)
      .filePath(fullPath)
      .content(content)
      .contentType(ContentType.APPLICATION_CSV)
      .fileName(filename).build();
    // The storage client keeps the file under a key of its own: the Arquivo it returns names it.
    return this.arquivoClientTemp.criarArquivo(request);
  }
}
