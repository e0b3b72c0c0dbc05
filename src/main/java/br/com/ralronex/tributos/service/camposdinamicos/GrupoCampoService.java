/*
 * Declares lookups of dynamic-field data by functionality: the fields to validate for one
 * functionality, and field details for a list of functionalities, exposed through two separately
 * named methods.
 */
package br.com.ralronex.tributos.service.camposdinamicos;

import br.com.ralronex.tributos.calculo.dto.CampoDetalheDTO;
import br.com.ralronex.tributos.domain.camposdinamicos.FuncionalidadeCampo;
import br.com.ralronex.tributos.dto.camposdinamicos.CampoValidacaoDTO;

import java.util.List;

public interface GrupoCampoService {

    List<CampoValidacaoDTO> getCamposParaValidacao(FuncionalidadeCampo funcionalidade);

    List<CampoDetalheDTO> getCampoDetalhesPorFuncionalidade(List<FuncionalidadeCampo> funcionalidadeCampo);

    List<CampoDetalheDTO> getCamposByFuncionalidade(List<FuncionalidadeCampo> funcionalidadeCampo);
}
