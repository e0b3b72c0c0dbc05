/*
 * Lists the required-field settings defined for one cadastro tipo, in whatever order the caller's
 * Sort gives.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.CampoObrigatorio;
import br.com.ralronex.tributos.domain.TipoCadastro;

import java.util.List;

import org.springframework.data.domain.Sort;

public interface CampoObrigatorioRepository extends CrudRepository<CampoObrigatorio, Long> {

    List<CampoObrigatorio> findByTipoCadastro(TipoCadastro tipoCadastro, Sort sort);
}
