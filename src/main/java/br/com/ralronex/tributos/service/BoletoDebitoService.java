/*
 * Reads the debt rows attached to one slip in a transaction and shapes them for display. One view
 * maps each row directly. The other groups rows by installment, sums their amounts into the group
 * key and sorts the groups by registry and debt identifiers.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.BoletoDebito;
import br.com.ralronex.tributos.domain.BoletoDebitoID;
import br.com.ralronex.tributos.dto.BoletoDebitoParcelaDTO;
import br.com.ralronex.tributos.dto.BoletoDebitoTributoDTO;
import br.com.ralronex.tributos.repository.BoletoDebitoRepository;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class BoletoDebitoService extends ReadOnlyService<BoletoDebito, BoletoDebitoID> {

    private final BoletoDebitoRepository boletoDebitoRepository;

    public BoletoDebitoService(BoletoDebitoRepository boletoDebitoRepository) {
        this.boletoDebitoRepository = boletoDebitoRepository;
    }

    /**
     * Maps each stored row one to one, keeping the repository's order.
     */
    public List<BoletoDebitoTributoDTO> findByIdBoleto(Long id) {
        return boletoDebitoRepository.findBoletoDebito(id).stream()
                .map(BoletoDebitoTributoDTO::from)
                .collect(Collectors.toList());
    }

    /**
     * Rows whose key DTO, built without amounts, compares equal share one group. The key itself is
     * the reduce identity and is mutated, so each of the five amounts ends as the key's starting
     * value plus the group's row values. For example, rows with principal 10 and 5 add 15 to the
     * key's principal. The key's five amounts must be non-null for add to work.
     */
    public List<BoletoDebitoParcelaDTO> findDebitosPorParcelaByIdBoleto(Long id) {
        Map<BoletoDebitoParcelaDTO, List<BoletoDebito>> agrupado =
                boletoDebitoRepository.findBoletoDebito(id).stream()
                .collect(Collectors.groupingBy(BoletoDebitoParcelaDTO::fromWithoutValue));

        // Soma os valores dos débitos de cada parcela sobre a chave do agrupamento
        List<BoletoDebitoParcelaDTO> itens = new ArrayList<>();
        agrupado.forEach((key, boletoDebitos) -> itens.add(
            boletoDebitos.stream()
                .map(BoletoDebitoParcelaDTO::from)
                .reduce(key, (acumulator, item) -> {
                    acumulator.setValorPrincipal(acumulator.getValorPrincipal().add(item.getValorPrincipal()));
                    acumulator.setValorJuros(acumulator.getValorJuros().add(item.getValorJuros()));
                    acumulator.setValorMulta(acumulator.getValorMulta().add(item.getValorMulta()));
                    acumulator.setValorCorrecao(acumulator.getValorCorrecao().add(item.getValorCorrecao()));
                    acumulator.setValorDesconto(acumulator.getValorDesconto().add(item.getValorDesconto()));
                    return acumulator;
                })
            )
        );

        // Sorts ascending by type, registry, year, debt, sub-debt and installment; each of these
        // fields must be non-null, since comparing a null key throws.
        itens.sort(Comparator.comparing(BoletoDebitoParcelaDTO::getTipoCadastro)
            .thenComparing(BoletoDebitoParcelaDTO::getCadastroGeral)
            .thenComparing(BoletoDebitoParcelaDTO::getExercicio)
            .thenComparing(BoletoDebitoParcelaDTO::getDivida)
            .thenComparing(BoletoDebitoParcelaDTO::getSubDivida)
            .thenComparing(BoletoDebitoParcelaDTO::getParcela));

        return itens;
    }

    /**
     * Gives the same result as findByIdBoleto, with the same query and the same mapping.
     */
    public List<BoletoDebitoTributoDTO> findComAcrescimosByIdBoleto(Long id) {
        return boletoDebitoRepository.findBoletoDebito(id).stream()
                .map(BoletoDebitoTributoDTO::from)
                .collect(Collectors.toList());
    }
}
