/*
 * Reads and replaces the installment due dates stored for one calculation. Reading goes divida by
 * divida: saved rows are returned if there are any, otherwise the installments of the divida's
 * last vencimento group are offered. Saving is allowed only while the calculation is in one of the
 * two simulation states. The list is then checked for ascending dates per divida and for years not
 * before the exercise. After that, every saved row of the calculation is deleted and the sent list
 * is inserted in one transaction.
 */
package br.com.ralronex.tributos.calculo.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.calculo.domain.Calculo;
import br.com.ralronex.tributos.calculo.domain.CalculoVencimentoParcela;
import br.com.ralronex.tributos.calculo.domain.SituacaoCalculo;
import br.com.ralronex.tributos.calculo.dto.CalculoVencimentoParcelaDTO;
import br.com.ralronex.tributos.calculo.repository.CalculoRepository;
import br.com.ralronex.tributos.calculo.repository.CalculoVencimentoParcelaRepository;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.DividaGrupoVencimento;
import br.com.ralronex.tributos.repository.DividaGrupoVencimentoRepository;
import br.com.ralronex.tributos.repository.DividaRepository;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class CalculoVencimentoParcelaService extends CrudService<CalculoVencimentoParcela, Long> {

    private final CalculoVencimentoParcelaRepository calculoVencimentoParcelaRepository;
    private final DividaGrupoVencimentoRepository dividaGrupoVencimentoRepository;

    private final CalculoRepository calculoRepository;
    private final DividaRepository dividaRepository;

    /**
     * The result follows the order of calculo.getDividas(), with each divida's installments kept
     * together.
     */
    public List<CalculoVencimentoParcelaDTO> findVencimentosParcelas(final Long idCalculo) {
        final Calculo calculo = findCalculoById(idCalculo);
        return calculo.getDividas().stream()
                .flatMap(divida -> resolverParcelasDaDivida(idCalculo, divida).stream())
                .toList();
    }

    /**
     * Delete and insert share one transaction, so an exception during mapping or saving rolls back
     * the delete as well. Spring rolls back on unchecked exceptions by default.
     */
    @Transactional
    public void saveVencimentosParcelas(final Long idCalculo, final List<CalculoVencimentoParcelaDTO> dtos) {
        final Calculo calculo = findCalculoById(idCalculo);

        if (!SituacaoCalculo.SIMULACAO_GERADA.equals(calculo.getSituacao())
                && !SituacaoCalculo.GERANDO_SIMULACAO.equals(calculo.getSituacao())) {
            throw new EloValidationException(String.format(
                    "Não é permitido alterar vencimentos de parcelas com situação de cálculo \"%s\".",
                    calculo.getSituacao().getDescricao()
            ));
        }

        // Validation runs before the delete, so a rejected list leaves the saved rows untouched.
        validarOrdemVencimentos(dtos);
        validarDatasNoExercicio(dtos, calculo.getExercicio());

        // Rows are replaced for the whole calculation, not per divida, so a divida missing from
        // dtos loses its saved due dates.
        calculoVencimentoParcelaRepository.deleteByCalculoId(idCalculo);

        // Each DTO looks up its own divida, and an unknown id throws here, after the delete, which
        // the transaction then undoes.
        final List<CalculoVencimentoParcela> entities = dtos.stream()
                .map(dto -> dto.toEntity(calculo, findDividaById(dto.getIdDivida())))
                .toList();

        calculoVencimentoParcelaRepository.saveAll(entities);
    }

    private Calculo findCalculoById(final Long id) {
        return calculoRepository.findById(id)
                .orElseThrow(() -> new EloValidationException(String.format("Cálculo %d não encontrado.", id)));
    }

    private Divida findDividaById(final Long id) {
        return dividaRepository.findById(id)
                .orElseThrow(() -> new EloValidationException(String.format("Dívida %d não encontrada.", id)));
    }

    /**
     * The choice is made per divida and all-or-nothing: if even one saved row exists for the
     * divida, nothing planned is merged in.
     */
    private List<CalculoVencimentoParcelaDTO> resolverParcelasDaDivida(final Long idCalculo, final Divida divida) {
        final List<CalculoVencimentoParcela> salvas =
                calculoVencimentoParcelaRepository.findByCalculoIdAndDividaId(idCalculo, divida.getId());
        if (!salvas.isEmpty()) {
            return salvas.stream().map(CalculoVencimentoParcelaDTO::from).toList();
        }
        return parcelasPrevistasDaDivida(divida);
    }

    /**
     * Groups come sorted by idGrupoVencimento ascending, so getLast takes the group with the
     * highest id. A divida with no groups offers no installments.
     */
    private List<CalculoVencimentoParcelaDTO> parcelasPrevistasDaDivida(final Divida divida) {
        final List<DividaGrupoVencimento> grupos =
                dividaGrupoVencimentoRepository.findByDividaIdOrderByIdGrupoVencimentoAsc(divida.getId());
        if (grupos.isEmpty()) {
            return List.of();
        }
        return grupos.getLast().getParcelas().stream()
                .map(parcela -> CalculoVencimentoParcelaDTO.of(divida, parcela))
                .toList();
    }

    /**
     * Only active installments are checked, and only the year is compared. With exercise N, a date
     * in year N-1 is rejected and one in year N+1 passes. The first offending installment is
     * reported.
     */
    private void validarDatasNoExercicio(final List<CalculoVencimentoParcelaDTO> dtos, final Long exercicio) {
        dtos.stream()
                .filter(dto -> Boolean.TRUE.equals(dto.getAtivo()))
                .filter(dto -> dto.getDataVencimento().getYear() < exercicio)
                .findFirst()
                .ifPresent(dto -> {
                    throw new EloValidationException(String.format(
                            "A parcela %d da dívida \"%s\" possui data de vencimento anterior ao exercício %d do cálculo.",
                            dto.getParcela(), dto.getDescricaoDivida(), exercicio));
                });
    }

    /**
     * Installments are grouped by divida, inactive ones are dropped, and the rest are sorted by
     * installment number. Each one from the second on is compared with all those before it.
     * Inactive installments therefore never block the order.
     */
    private void validarOrdemVencimentos(final List<CalculoVencimentoParcelaDTO> dtos) {
        dtos.stream()
                .collect(Collectors.groupingBy(CalculoVencimentoParcelaDTO::getIdDivida))
                .forEach((idDivida, parcelas) -> {
                    final List<CalculoVencimentoParcelaDTO> ordenadas = parcelas.stream()
                            .filter(p -> Boolean.TRUE.equals(p.getAtivo()))
                            .sorted(Comparator.comparing(CalculoVencimentoParcelaDTO::getParcela))
                            .toList();
                    IntStream.range(1, ordenadas.size())
                            .forEach(i -> validarParcelaContraAnteriores(ordenadas.get(i), ordenadas.subList(0, i)));
                });
    }

    /**
     * Fails when any earlier-numbered installment falls due strictly after the current one. Equal
     * dates pass because isAfter is strict. If installment 1 falls due after installment 2, the
     * message names 1 and then 2.
     */
    private void validarParcelaContraAnteriores(
            final CalculoVencimentoParcelaDTO atual,
            final List<CalculoVencimentoParcelaDTO> anteriores) {

        anteriores.stream()
                .filter(anterior -> anterior.getDataVencimento().isAfter(atual.getDataVencimento()))
                .findFirst()
                .ifPresent(anterior -> {
                    throw new EloValidationException(String.format(
                            "A parcela %d não pode ter data de vencimento maior que a parcela %d na dívida \"%s\".",
                            anterior.getParcela(), atual.getParcela(), atual.getDescricaoDivida()));
                });
    }
}
