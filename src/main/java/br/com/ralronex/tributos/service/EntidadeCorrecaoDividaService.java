/*
 * Rejects debt (dívida) ids that the repository reports as already configured for the same entity
 * and exercise under a sequence other than the one given. EntidadeCorrecaoService calls it from
 * its save validation, so a conflict stops that save with an exception.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.EntidadeCorrecaoDivida;
import br.com.ralronex.tributos.repository.EntidadeCorrecaoDividaRepository;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.web.server.ResponseStatusException;

@Service
public class EntidadeCorrecaoDividaService {

    private final EntidadeCorrecaoDividaRepository entidadeCorrecaoDividaRepository;
    public EntidadeCorrecaoDividaService(EntidadeCorrecaoDividaRepository entidadeCorrecaoDividaRepository) {
        this.entidadeCorrecaoDividaRepository = entidadeCorrecaoDividaRepository;
    }

    /**
     * Returns normally when idsDividas is null or empty, without touching the repository, and also
     * when the query finds nothing. It throws only when at least one conflicting record comes
     * back.
     */
    public void verificaDividasJaParametrizadas(Long entidade, Long exercicio, List<Long> idsDividas, Long sequencia) {
        // se não há dívidas, não há necessidade de consultar repositório

        if (Objects.nonNull(idsDividas) && !idsDividas.isEmpty()) {
            List<EntidadeCorrecaoDivida> listDividas = entidadeCorrecaoDividaRepository.findByIdEntidadeAndIdExercicioAndIdsDividaAndNotSequencia(entidade, exercicio, idsDividas, sequencia);

            if (!listDividas.isEmpty()) {
                // Lists the debt id of each conflicting record once; for example, records for
                // debts 7, 7 and 9 produce "7, 9".
                String stringIdsDividas = listDividas.stream().map( divida -> divida.getId().getDivida().toString()).distinct().collect(Collectors.joining(", "));
                // The conflict is reported as HTTP 500 through ResponseStatusException rather than
                // as a validation exception, with the exercise number placed in the message.
                throw new ResponseStatusException(HttpStatus.INTERNAL_SERVER_ERROR, String.format("As dívidas %s já estão configuradas em outras entidades tributação para o exercício de %d ", stringIdsDividas, exercicio));
            }

        }
    }
}
