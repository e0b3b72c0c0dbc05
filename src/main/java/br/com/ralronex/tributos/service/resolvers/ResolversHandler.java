/*
 * Spring service that passes callers the ArquivoClient held by the injected
 * ArquivoClientMinioResolver, keeping no state of its own and adding no logic.
 */
package br.com.ralronex.tributos.service.resolvers;

import br.com.ralronex.arquivos.client.ArquivoClient;
import br.com.ralronex.tributos.service.resolvers.arquivoclient.ArquivoClientMinioResolver;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ResolversHandler {

  private final ArquivoClientMinioResolver arquivoClientMinioResolver;

  public ArquivoClient getArquivoClientMinio(){
    // Returns the resolver's permanent client field, not the temporary client it also holds.
    return arquivoClientMinioResolver.getArquivoClient();
  }
}
