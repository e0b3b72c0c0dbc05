package br.com.ralronex.tributos.service.integracaocontabil;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.integracaocontabil.ArrecadacaoPorTipo;
import br.com.ralronex.tributos.domain.integracaocontabil.ArrecadacaoPorTipoDetalheDTO;
import br.com.ralronex.tributos.domain.integracaocontabil.ArrecadacaoPorTipoFiltroDTO;
import br.com.ralronex.tributos.domain.integracaocontabil.ArrecadacaoResumoTodosTiposDTO;
import br.com.ralronex.tributos.domain.integracaocontabil.ArrecadacaoResumoValoresTodosTiposDTO;
import br.com.ralronex.tributos.repository.integracaocontabil.ArrecadacaoRepository;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

/**
 * Builds arrecadação summaries by tipo. The detalhe query filters, sorts and pages its rows in
 * memory.
 */
@Service
public class ArrecadacaoService {

	private final ArrecadacaoRepository arrecadacaoRepository;

	/**
	 * Contrutor default.
	 * 
	 * @param arrecadacaoRepository Refência ao acesso a dados da arrecadação.
	 */
	public ArrecadacaoService(final ArrecadacaoRepository arrecadacaoRepository) {
		this.arrecadacaoRepository = arrecadacaoRepository;
	}

	/**
	 * Charmada para montar o resumo da arrecadação utilizado na impressao.
	 * @param filtro O filtro da arrecadação.
	 * @param pageable A página com os dados da consulta.
	 * @return A lista com os valores da arrecadação.
	 */
	public List<ArrecadacaoResumoTodosTiposDTO> imprimirResumoArrecadacaoTodosOsTipos(ArrecadacaoPorTipoFiltroDTO filtro, Pageable pageable) {
		return montaResumoTodosOsTipos(filtro, pageable);
	}

	/**
	 * Charmada para montar o resumo da arrecadação utilizado na consulta de resumo.
	 * @param filtro O filtro da arrecadação.
	 * @param pageable A página com os dados da consulta.
	 * @return O objeto com os valores da arrecadação.
	 */
	public ArrecadacaoResumoValoresTodosTiposDTO consultaResumoArrecadacaoTodosOsTipos(ArrecadacaoPorTipoFiltroDTO filtro, Pageable pageable) {
		ArrecadacaoResumoValoresTodosTiposDTO resumoValoresTodosTiposDTO = new ArrecadacaoResumoValoresTodosTiposDTO();
		resumoValoresTodosTiposDTO.setItens(montaResumoTodosOsTipos(filtro, pageable));
		return resumoValoresTodosTiposDTO;
	}

	private List<ArrecadacaoResumoTodosTiposDTO> montaResumoTodosOsTipos(ArrecadacaoPorTipoFiltroDTO filtro, Pageable pageable) {
		// Copied into a new ArrayList so the two extra rows can be added whatever list type the
		// repository returns. Pageable reaches only this query.
		List<ArrecadacaoResumoTodosTiposDTO> itens = new ArrayList<>(arrecadacaoRepository.consultaResumoArrecadacaoTodosOsTipos(filtro, pageable));
		// Restitution and its reversal are always appended after the repository rows, one row
		// each, so they are never paged and always come last. The repository must return a
		// non-null object here, since montaResumoTipo sets the tipo on it.
		itens.add(montaResumoTipo(ArrecadacaoPorTipo.RESTITUICAO, arrecadacaoRepository.consultaResumoRestituicao(filtro)));
		itens.add(montaResumoTipo(ArrecadacaoPorTipo.ESTORNO_RESTITUICAO, arrecadacaoRepository.consultaResumoEstornoRestituicao(filtro)));
		return itens;
	}

	/**
	 * Sets the description on the object passed in and returns that same instance.
	 */
	private ArrecadacaoResumoTodosTiposDTO montaResumoTipo(ArrecadacaoPorTipo tipo, ArrecadacaoResumoTodosTiposDTO resumo) {
		resumo.setTipo(tipo.getDescricao());
		return resumo;
	}

    /**
     * Charmada para montar o resumo da arrecadação por tipo utilizado na consulta de resumo.
     *
     * @param filtro O filtro da arrecadação por tipo.
     * @param pageable A paginação da consulta.
     * @return A página com os valores da arrecadação.
     */
    public Page<ArrecadacaoPorTipoDetalheDTO> consultaResumoArrecadacaoPorTipoDetalhe(final ArrecadacaoPorTipoFiltroDTO filtro, final Pageable pageable) {
        final List<ArrecadacaoPorTipoDetalheDTO> listaCompleta = new ArrayList<>();
        // Checked before the switch, because switching on a null enum throws NullPointerException.
        final ArrecadacaoPorTipo tipo = Optional
                                            .ofNullable(filtro.getTipo())
                                            .orElseThrow(() -> new EloValidationException("O filtro informado deve conter o Tipo da arrecadação."));

        switch (tipo) {
            case PAGAMENTOS:
                listaCompleta.addAll(arrecadacaoRepository.consultaArrecadacaoPorPagamentoDetalhe(filtro));
                break;
            case ESTORNO_PAGAMENTOS:
                listaCompleta.addAll(arrecadacaoRepository.consultaArrecadacaoPorEstornoPagamentoDetalhe(filtro));
                break;
            case REABILITACAO_ESTORNO_PAGAMENTOS:
                listaCompleta.addAll(arrecadacaoRepository.consultaArrecadacaoPorReabilitacaoEstornoPagamentoDetalhe(filtro));
                break;
            case CREDITOS:
                listaCompleta.addAll(arrecadacaoRepository.consultaArrecadacaoPorCreditoDetalhe(filtro));
                break;
            case ESTORNO_CREDITOS:
                listaCompleta.addAll(arrecadacaoRepository.consultaArrecadacaoPorEstornoCreditoDetalhe(filtro));
                break;
            case RESTITUICAO:
                listaCompleta.addAll(arrecadacaoRepository.consultaArrecadacaoPorRestituicaoDetalhe(filtro));
                break;
            case ESTORNO_RESTITUICAO:
                listaCompleta.addAll(arrecadacaoRepository.consultaArrecadacaoPorEstornoRestituicaoDetalhe(filtro));
                break;
            // A tipo without a case yields an empty page with a total of zero.
            default:
                break;
        }

        // All rows are loaded, then sorted by exercicio and item before paging, so pages keep a
        // fixed order. A null exercicio or item makes the comparator throw NullPointerException.
        final List<ArrecadacaoPorTipoDetalheDTO> resultado =
                listaCompleta.stream()
                             .sorted(Comparator.comparing(ArrecadacaoPorTipoDetalheDTO::getExercicio)
                                               .thenComparing(ArrecadacaoPorTipoDetalheDTO::getItem))
                             .skip(pageable.getOffset())
                             .limit(pageable.getPageSize())
                             .collect(Collectors.toList());

        // The total is the size of the full list, not of the returned page.
        return new PageImpl<>(resultado, pageable, listaCompleta.size());
    }

}
