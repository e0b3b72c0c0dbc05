/*
 * Lists every TipoRegistroMercantil through its repository. The class does not extend CrudService,
 * so findAll is its only operation.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.TipoRegistroMercantil;
import br.com.ralronex.tributos.repository.TipoRegistroMercantilRepository;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class TipoRegistroMercantilService {

  private final TipoRegistroMercantilRepository tipoRegistroMercantilRepository;

  public TipoRegistroMercantilService(TipoRegistroMercantilRepository tipoRegistroMercantilRepository) {
    this.tipoRegistroMercantilRepository = tipoRegistroMercantilRepository;
  }

  /**
   * Returns the repository's full list, with no filter and no paging.
   */
  public List<TipoRegistroMercantil> findAll() {
    return tipoRegistroMercantilRepository.findAll();
  }

}
