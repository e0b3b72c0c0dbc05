/*
 * Declares lookups of debts that qualify for automatic debit, and of one automatic-debit record by
 * entity, registration type, year, cadastro and debt id.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.dto.DebitoAutomaticoDTO;
import br.com.ralronex.tributos.params.CadastroGeralParams;

import java.util.List;

public interface DebitoAutomaticoService {

    List<DebitoAutomaticoDTO> getDebitosPassiveisDebitosAutomatico(CadastroGeralParams parametros);
    DebitoAutomaticoDTO getDebitoAutomatico(Long entidade, TipoCadastro tipoCadastro, Long exercicio, Long idCadastro, Long idDebito);
}
