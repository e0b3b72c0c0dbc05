/*
 * Builds the items and the single adjusted installment of a requerimento from its request DTO.
 * Validation is handed to the validator and quantity and price adjustment rules to the calculator.
 * Each DTO item with a positive value is resolved to its item type, checked against the
 * requerimento type and bound to the tributo of the requerimento's entidade and exercicio. The
 * items are then appended to the requerimento. The installment is valued as the sum of the items'
 * adjusted totals, so adicionarItens must run before adicionarParcelaComValorAjustado, or the
 * installment is zero.
 */
package br.com.ralronex.tributos.service.requerimento;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.TipoRequerimento;
import br.com.ralronex.tributos.domain.TipoRequerimentoItem;
import br.com.ralronex.tributos.domain.Tributo;
import br.com.ralronex.tributos.domain.requerimento.Requerimento;
import br.com.ralronex.tributos.domain.requerimento.RequerimentoId;
import br.com.ralronex.tributos.domain.requerimento.RequerimentoItem;
import br.com.ralronex.tributos.domain.requerimento.RequerimentoItemId;
import br.com.ralronex.tributos.domain.requerimento.RequerimentoParcela;
import br.com.ralronex.tributos.domain.requerimento.RequerimentoParcelaId;
import br.com.ralronex.tributos.dto.requerimento.RequerimentoDTO;
import br.com.ralronex.tributos.dto.requerimento.RequerimentoItemDTO;
import br.com.ralronex.tributos.service.TipoRequerimentoItemService;
import br.com.ralronex.tributos.service.TributoService;
import br.com.ralronex.tributos.validator.RequerimentoItemValidator;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class RequerimentoItemService {

    private final TipoRequerimentoItemService tipoRequerimentoItemService;
    private final TributoService tributoService;
    private final RequerimentoItemValidator validator;
    private final RequerimentoItemCalculator calculator;

    /**
     * Appends to the requerimento's existing item list rather than replacing it. The requerimento
     * id must already carry entidade and exercicio, because both the item ids and the tributo
     * lookup use them.
     */
    public void adicionarItens(Requerimento requerimento,
            RequerimentoDTO requerimentoDTO, TipoRequerimento tipoRequerimento) {
        List<RequerimentoItem> itens =
                criarItens(requerimentoDTO, tipoRequerimento, requerimento);
        requerimento.getItens().addAll(itens);
    }

    /**
     * The installment id is derived only from the requerimento id. The installment count is then
     * reset to the list size, so a requerimento with no installments ends with numeroParcelas 1.
     */
    public void adicionarParcelaComValorAjustado(Requerimento requerimento,
            LocalDate dataVencimento) {
        RequerimentoParcelaId parcelaId =
                new RequerimentoParcelaId(requerimento.getId());

        RequerimentoParcela parcela = new RequerimentoParcela();
        parcela.setId(parcelaId);
        parcela.setDataVencimento(dataVencimento);
        // Sums the adjusted totals of the items added so far; a requerimento with no items gets an
        // installment of BigDecimal.ZERO.
        parcela.setValor(calcularValorTotalAjustado(requerimento));
        requerimento.getParcelas().add(parcela);
        requerimento.setNumeroParcelas(
                Long.valueOf(requerimento.getParcelas().size()));
    }

    /**
     * Yields one note per item for which the calculator returns a non-null observation, so the
     * result can be shorter than the item list. The item type is found again through the id's
     * servico part, which construirItem filled with the type id.
     */
    public List<String> coletarObservacoesAjuste(List<RequerimentoItem> itens) {
        return itens.stream()
                .map(item -> {
                    TipoRequerimentoItem tipoItem =
                            buscarTipoRequerimentoItem(
                                    item.getId().getServico());
                    return calculator.obterObservacaoAjuste(
                            item.getQuantidade(),
                            item.getValorUnitario(),
                            tipoItem);
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Used by RequerimentoService to build receita strings and by the private overload below to
     * sum an installment. Each call looks the item type up again.
     */
    public BigDecimal calcularValorTotalAjustado(RequerimentoItem item) {
        TipoRequerimentoItem tipoItem =
                buscarTipoRequerimentoItem(item.getId().getServico());
        return calculator.calcularValorTotalAjustado(
                item.getQuantidade(),
                item.getValorUnitario(),
                tipoItem);
    }

    private List<RequerimentoItem> criarItens(
            RequerimentoDTO dto,
            TipoRequerimento tipoRequerimento,
            Requerimento requerimento) {
        // Items that fail possuiValorMaiorQueZero are dropped without error. Any exception from
        // criarItem aborts the whole list, because toList consumes the stream eagerly.
        return dto.getItens().stream()
                .filter(validator::possuiValorMaiorQueZero)
                .map(itemDto -> criarItem(itemDto, tipoRequerimento, requerimento))
                .toList();
    }

    private RequerimentoItem criarItem(
            RequerimentoItemDTO itemDto,
            TipoRequerimento tipoRequerimento,
            Requerimento requerimento) {

        TipoRequerimentoItem tipoItem =
                buscarTipoRequerimentoItem(itemDto.getTipoRequerimentoItem());

        // Both checks run before the tributo lookup, so an invalid item fails on validation first.
        validator.validarPertenceAoTipoRequerimento(
                tipoItem, tipoRequerimento);
        validator.validarQuantidadeFixa(itemDto, tipoItem);

        Tributo tributo =
                buscarTributo(tipoItem, requerimento.getId());

        // The stored quantity comes from the calculator for this item type and may differ from the
        // quantity sent in the DTO.
        BigDecimal quantidadeUtilizada =
                calculator.obterQuantidadeUtilizada(
                        itemDto.getQuantidade(),
                        tipoItem);

        return construirItem(
                requerimento.getId(),
                tipoItem,
                itemDto,
                tributo,
                quantidadeUtilizada);
    }

    private RequerimentoItem construirItem(
            RequerimentoId requerimentoId,
            TipoRequerimentoItem tipoItem,
            RequerimentoItemDTO itemDto,
            Tributo tributo,
            BigDecimal quantidade) {

        RequerimentoItem item = new RequerimentoItem();
        // The item id pairs the requerimento id with the item type id. The description comes from
        // the type, not from the DTO.
        item.setId(new RequerimentoItemId(requerimentoId, tipoItem.getId()));
        item.setDescricao(tipoItem.getDescricao());
        item.setQuantidade(quantidade);
        item.setValorUnitario(itemDto.getValorUnitario());
        item.setTributo(tributo);

        return item;
    }

    private TipoRequerimentoItem buscarTipoRequerimentoItem(Long id) {
        return tipoRequerimentoItemService.findById(id)
                .orElseThrow(() -> new EloValidationException(
                        "Item do Tipo Requerimento não encontrado."));
    }

    private Tributo buscarTributo(
            TipoRequerimentoItem tipoItem,
            RequerimentoId requerimentoId) {

        // The tributo service signals absence with null rather than an Optional, hence the
        // explicit check below.
        Tributo tributo =
                tributoService.findByEntidadeAndExercicioAndTributo(
                        requerimentoId.getEntidade(),
                        requerimentoId.getExercicio(),
                        tipoItem.getTributo());

        if (Objects.isNull(tributo)) {
            throw new EloValidationException(
                    String.format(
                            "Tributo %s não encontrado na entidade %d " +
                                    "e exercício %d.",
                            tipoItem.getTributo(),
                            requerimentoId.getEntidade(),
                            requerimentoId.getExercicio()));
        }

        return tributo;
    }

    /**
     * The method reference resolves to the public RequerimentoItem overload. For example, items
     * adjusted to 10.00 and 5.50 reduce from ZERO to 15.50.
     */
    private BigDecimal calcularValorTotalAjustado(
            Requerimento requerimento) {
        return requerimento.getItens().stream()
                .map(this::calcularValorTotalAjustado)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }
}
