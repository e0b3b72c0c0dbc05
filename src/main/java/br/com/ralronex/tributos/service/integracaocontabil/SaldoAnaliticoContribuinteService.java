/*
 * Returns the per-taxpayer analytic balance list used by the accounting integration. It queries
 * the repository for one entity up to a final date and converts each result row into the outgoing
 * DTO. Only the first-load mode is served; any other mode fails before the repository is queried.
 */
package br.com.ralronex.tributos.service.integracaocontabil;

import br.com.ralronex.tributos.dto.saldoanaliticocontribuinte.SaldoAnaliticoContribuinteConsultaDTO;
import br.com.ralronex.tributos.dto.saldoanaliticocontribuinte.SaldoAnaliticoContribuinteDTO;
import br.com.ralronex.tributos.repository.integracaocontabil.SaldoAnaliticoContribuinteRepository;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class SaldoAnaliticoContribuinteService {

    private final SaldoAnaliticoContribuinteRepository saldoAnaliticoContribuinteRepository;

    public SaldoAnaliticoContribuinteService(
            SaldoAnaliticoContribuinteRepository saldoAnaliticoContribuinteRepository
    ) {
        this.saldoAnaliticoContribuinteRepository = saldoAnaliticoContribuinteRepository;
    }

    public List<SaldoAnaliticoContribuinteDTO> getSaldoAnaliticoContribuinte(
            Long entidade,
            LocalDate dataFinal,
            Boolean primeiraCarga
    ) {
        // A call with primeiraCarga false stops here with UnsupportedOperationException, so the
        // query below runs only for a first load.
        if (!primeiraCarga) {
            throw new UnsupportedOperationException("Saldo analítico de contribuintes sem ser a primeira carga não implementado.");
        }

        List<SaldoAnaliticoContribuinteConsultaDTO> consultas = saldoAnaliticoContribuinteRepository.getSaldoAnaliticoContribuinte(
                entidade,
                dataFinal
        );

        // The repository rows keep their order, and an empty query result gives an empty list.
        return consultas
                .stream()
                .map(SaldoAnaliticoContribuinteDTO::of)
                .collect(Collectors.toList());
    }

}
