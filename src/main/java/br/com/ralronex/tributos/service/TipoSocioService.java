/*
 * Gives read access to TipoSocio through its repository, without CrudService. It offers a full
 * listing and a lookup by the tipoSocio value that returns an Optional, so callers must handle
 * absence themselves.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.TipoSocio;
import br.com.ralronex.tributos.repository.TipoSocioRepository;

import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class TipoSocioService {

  private final TipoSocioRepository tipoSocioRepository;

  public TipoSocioService(TipoSocioRepository tipoSocioRepository){
    this.tipoSocioRepository = tipoSocioRepository;
  }

  public List<TipoSocio> findAll(){
    return this.tipoSocioRepository.findAll();
  }

  public Optional<TipoSocio> findByTipoSocio(Long tipoSocio){
    return this.tipoSocioRepository.findByTipoSocio(tipoSocio);
  }
}
