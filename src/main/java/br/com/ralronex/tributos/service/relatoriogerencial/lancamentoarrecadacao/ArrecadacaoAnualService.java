/*
 * Exposes the generic CRUD operations for ArrecadacaoAnual records keyed by ArrecadacaoAnualId as
 * a Spring service, adding no behaviour of its own.
 */
package br.com.ralronex.tributos.service.relatoriogerencial.lancamentoarrecadacao;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao.ArrecadacaoAnual;
import br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao.ArrecadacaoAnualId;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class ArrecadacaoAnualService extends CrudService<ArrecadacaoAnual, ArrecadacaoAnualId> {

}
