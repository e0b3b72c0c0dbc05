/*
 * Prepares the cache for one page of CNPJs during the Super Simples sweep. It takes the
 * registration rows for those CNPJs and groups them by CNPJ. It then makes one query for the
 * mobiliário registrations, with their answers, of every distinct cadastro geral found. Both maps
 * go to the cache in a single carregar call.
 */
package br.com.ralronex.tributos.service.supersimples;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.dto.supersimples.SuperSimplesSolicitacaoCadastroDTO;
import br.com.ralronex.tributos.repository.mobiliario.CadastroMobiliarioRepository;
import br.com.ralronex.tributos.repository.supersimples.ConsultaSuperSimplesCNPJVarreduraAnualRepository;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

/**
 * Carrega em lote os dados de CadastroMobiliario necessarios ao processamento
 * de varredura da rede Sim, preenchendo o
 * {@link ProcessamentoVarreduraSuperSimplesCache}.
 */
@Component
@RequiredArgsConstructor
public class CadastroMobiliarioRedeSimBatchLoader {

    private final ConsultaSuperSimplesCNPJVarreduraAnualRepository superSimplesCNPJVarreduraAnualRepository;
    private final CadastroMobiliarioRepository cadastroMobiliarioRepository;

    /**
     * Busca os CadastroMobiliario e CadastroGeral referentes aos CNPJs do lote
     * e carrega o {@link ProcessamentoVarreduraSuperSimplesCache}
     */
    public void carregarPagina(List<String> cnpjs, ProcessamentoVarreduraSuperSimplesCache cache) {
        // An empty page still calls carregar, with empty maps, and neither repository is queried.
        if (cnpjs.isEmpty()) {
            cache.carregar(Map.of(), Map.of());
            return;
        }

        // A CNPJ with no rows gets no key at all. A CNPJ with several rows maps to a list holding
        // all of them.
        final Map<String, List<SuperSimplesSolicitacaoCadastroDTO>> cadastrosPorCnpj =
                superSimplesCNPJVarreduraAnualRepository.loadCadastrosMobiliariosEmLote(cnpjs).stream()
                        .collect(Collectors.groupingBy(SuperSimplesSolicitacaoCadastroDTO::getCnpj));

        // distinct means a cadastro geral shared by several CNPJs is requested only once.
        final List<Long> cadastrosGeral = cadastrosPorCnpj.values().stream()
                .flatMap(Collection::stream)
                .map(SuperSimplesSolicitacaoCadastroDTO::getCadastroGeral)
                .distinct()
                .toList();

        // The empty check skips a query with an empty IN list. toMap throws IllegalStateException
        // if two returned entities share the same cadastro geral.
        final Map<Long, CadastroMobiliario> cadastrosComRespostas = cadastrosGeral.isEmpty()
                ? Map.of()
                : cadastroMobiliarioRepository
                .findByTipoCadastroAndCadastroGeralInComRespostas(TipoCadastro.MOBILIARIO, cadastrosGeral)
                .stream()
                .collect(Collectors.toMap(CadastroGeral::getCadastroGeral, Function.identity()));

        cache.carregar(cadastrosPorCnpj, cadastrosComRespostas);
    }

}
