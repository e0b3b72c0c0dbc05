package br.com.ralronex.tributos.service.integracaocontabil;

import br.com.ralronex.tributos.dto.FiltroArrecadacaoPorTributoDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.ArrecadacaoPorTributoResumoDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.ArrecadacaoPorTributoValoresDTO;
import br.com.ralronex.tributos.repository.integracaocontabil.ArrecadacaoPorTributoRepository;

import com.google.common.base.Stopwatch;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

/**
 * Restitution rows are sign-flipped and renamed on load, so every total, grouping and sort below
 * sees them as negative amounts in a group of their own.
 */
@Slf4j
@Service
public class ArrecadacaoPorTributoService {

    /**
     * Appended to the tributo of restitution rows so they group apart from the same tributo's
     * collections; "A" and "A (Restituição)" become two separate groups.
     */
    private static final String SUFIXO_RESTITUICAO = " (Restituição)";

    private final ArrecadacaoPorTributoRepository arrecadacaoPorTributoRepository;

    public ArrecadacaoPorTributoService(final ArrecadacaoPorTributoRepository arrecadacaoPorTributoRepository) {
        this.arrecadacaoPorTributoRepository = arrecadacaoPorTributoRepository;
    }

    /**
     * Método utilizado na impressão de resumo da arrecadacao por tributo
     *
     * @param filtro  Filtro informado para montar o resumo da arrecadacao por tributo
     * @param pageable Paginação da consulta
     * @return A página com os itens de valores da arrecadacao por tributo de acordo com o filtro informado
     */
    public Page<ArrecadacaoPorTributoValoresDTO> imprimir(final FiltroArrecadacaoPorTributoDTO filtro,
            final Pageable pageable) {
        filtro.validaDatas();

        final Stopwatch stopwatch = Stopwatch.createStarted();
        log.debug("Imprimir - resumo arrecadação por tributo...");
        final List<ArrecadacaoPorTributoValoresDTO> listTributoValores = consultaValores(filtro);

        log.debug("Imprimir - resumo arrecadação por tributo levou {}", stopwatch.stop());

        // Printing passes true, so the whole sorted list comes back in one page and the offset and
        // size are ignored.
        return getValoresArrecadacaoPorTributo(listTributoValores, pageable, true);
    }

    /**
     * Método utilizado para montar o resumo da arrecadacao por tributo
     *
     * @param filtro  Filtro informado para montar o resumo da arrecadacao por tributo
     * @param pageable Paginação da consulta
     * @return O DTO com os itens de valores da arrecadacao por tributo de acordo com o filtro informado
     */
    public ArrecadacaoPorTributoResumoDTO getArrecadacaoPorTributo(final FiltroArrecadacaoPorTributoDTO filtro,
            final Pageable pageable) {
        final ArrecadacaoPorTributoResumoDTO resumo = new ArrecadacaoPorTributoResumoDTO();

        filtro.validaDatas();

        final Stopwatch stopwatch = Stopwatch.createStarted();
        log.debug("Consultando resumo arrecadação por tributo...");
        final List<ArrecadacaoPorTributoValoresDTO> listTributoValores = consultaValores(filtro);

        log.debug("Consultando resumo arrecadação por tributo levou {}", stopwatch.stop());

        // An empty Optional leaves tributo unset on the grand total. With no rows, every total is
        // the initial value of a new DTO.
        final ArrecadacaoPorTributoValoresDTO valoresAcumulados = reduceValorArrecadacao(Optional.empty(), listTributoValores);
        resumo.setTotalPrincipal(valoresAcumulados.getValorPrincipal());
        resumo.setTotalJuros(valoresAcumulados.getValorJuros());
        resumo.setTotalMulta(valoresAcumulados.getValorMulta());
        resumo.setTotalCorrecao(valoresAcumulados.getValorCorrecao());
        resumo.setTotalDesconto(valoresAcumulados.getValorDesconto());
        // consultaValores has already negated the restitution items, so this sum is zero or
        // negative.
        final BigDecimal totalRestituicao = listTributoValores
                .stream()
                .filter(ArrecadacaoPorTributoValoresDTO::isRestituicao)
                .map(this::calculaValorLiquidoItem)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        resumo.setTotalRestituicao(totalRestituicao);
        // Example: a collection of 500 and a restitution of 110 give an accumulated net of 390 and
        // a totalRestituicao of −110. totalLiquido is then 390.
        resumo.setTotalLiquido(valoresAcumulados.getValorLiquido());
        resumo.setValoresPaginados(getValoresArrecadacaoPorTributo(listTributoValores, pageable, false));

        return resumo;
    }

    /**
     * Método utilizado para retornar os tipos_receita possíveis para aplicar como filtro no resumo
     *
     * @param search Parâmetro utilizado na pesquisa
     * @return Os tipos_receita possíveis para filtrar no resumo
     */
    public Map<String, String> getAllTiposReceita(final String search) {
        return arrecadacaoPorTributoRepository.getAllTiposReceita(search);
    }

    /**
     * Método que faz a consulta da arrecadacao por tributo
     *
     * @param filtro Filtro informado para montar o resumo da arrecadacao por tributo
     * @return A lista do resumo da arrecadacao por tributo com valores brutos
     */
    private List<ArrecadacaoPorTributoValoresDTO> consultaValores(final FiltroArrecadacaoPorTributoDTO filtro) {
        // Every read passes through normalizaRestituicao exactly once. A second pass over the same
        // list would flip the restitution signs back.
        return normalizaRestituicao(arrecadacaoPorTributoRepository.queryArrecadacaoPorTributo(filtro));
    }

    /**
     * Método utilizado para inverter o sinal dos valores das restituições
     *
     * @param valores Lista de valores informados da arrecadacao por tributo
     * @return A mesma lista passada por parâmetro, porém processando as informações que são restituição
     */
    private List<ArrecadacaoPorTributoValoresDTO> normalizaRestituicao(final List<ArrecadacaoPorTributoValoresDTO> valores) {
        // Mutates the repository's items in place and returns the same list. Negation is not
        // idempotent, but the suffix check is.
        valores
                .stream()
                .filter(ArrecadacaoPorTributoValoresDTO::isRestituicao)
                .forEach(item -> {
                    item.setValorPrincipal(item.getValorPrincipal().negate());
                    item.setValorJuros(item.getValorJuros().negate());
                    item.setValorMulta(item.getValorMulta().negate());
                    item.setValorCorrecao(item.getValorCorrecao().negate());
                    item.setValorDesconto(item.getValorDesconto().negate());

                    if (item.getTributo() != null && !item.getTributo().endsWith(SUFIXO_RESTITUICAO)) {
                        item.setTributo(item.getTributo() + SUFIXO_RESTITUICAO);
                    }
                });

        return valores;
    }

    /**
     * Método utilizado para agrupar os valores pelo tributo, ordenar e paginar conforme a paginação informada.
     *
     * @param list Lista dos valores brutos da arrecadacao por tributo.
     * @param pageable Paginação informada no resumo.
     * @param isPrint Indica se é impressão ou resumo.
     * @return A página de acordo com o tamanho informado e quantidade de valores.
     */
    private Page<ArrecadacaoPorTributoValoresDTO> getValoresArrecadacaoPorTributo(
            final List<ArrecadacaoPorTributoValoresDTO> list, final Pageable pageable, final boolean isPrint) {
        final List<ArrecadacaoPorTributoValoresDTO> valoresAgrupados = new ArrayList<>();
        // groupingBy throws NullPointerException on a null tributo. It builds a HashMap, so group
        // order is unspecified until sortGroupedValues runs.
        list
                .stream()
                .collect(Collectors.groupingBy(ArrecadacaoPorTributoValoresDTO::getTributo))
                .forEach((tributo, valoresDoTributo) ->
                        valoresAgrupados.add(reduceValorArrecadacao(Optional.of(tributo), valoresDoTributo)));

        // Drops groups whose amounts cancel out, such as a payment and its reversal in the same
        // tributo.
        valoresAgrupados.removeIf(this::isValoresZerados);

        // Spring's Sort prints a single order as "tributo: DESC", and removing the colon gives
        // "tributo DESC". An unsorted request prints "UNSORTED", which becomes empty, so no sort
        // is applied.
        final String pageableSort = pageable
                .getSort()
                .toString()
                .replace(":", "")
                .replaceAll("(?i)unsorted", "");

        sortGroupedValues(valoresAgrupados, pageableSort);

        if (isPrint) {
            return new PageImpl<>(valoresAgrupados, pageable, valoresAgrupados.size());
        } else {
            // Paging happens in memory after grouping. An offset past the end yields empty content
            // while the total still counts every group.
            final List<ArrecadacaoPorTributoValoresDTO> valores =
                    valoresAgrupados
                            .stream()
                            .skip(pageable.getOffset())
                            .limit(pageable.getPageSize())
                            .collect(Collectors.toList());

            return new PageImpl<>(valores, pageable, valoresAgrupados.size());
        }
    }

    /**
     * Ordena os valores agrupados conforme o campo e a direção no formato "campo DIRECAO".
     */
    private void sortGroupedValues(
            final List<ArrecadacaoPorTributoValoresDTO> valoresAgrupados, final String pageableSort) {
        // Keys are lowercase, and the field from the sort is matched to one ignoring case. Any other
        // field leaves the list in grouping order.
        final Map<String, Comparator<ArrecadacaoPorTributoValoresDTO>> comparatorMap = new HashMap<>();
        comparatorMap.put("tributo", Comparator.comparing(ArrecadacaoPorTributoValoresDTO::getTributo));
        comparatorMap.put("valorprincipal", Comparator.comparing(ArrecadacaoPorTributoValoresDTO::getValorPrincipal));
        comparatorMap.put("valorjuros", Comparator.comparing(ArrecadacaoPorTributoValoresDTO::getValorJuros));
        comparatorMap.put("valormulta", Comparator.comparing(ArrecadacaoPorTributoValoresDTO::getValorMulta));
        comparatorMap.put("valorcorrecao", Comparator.comparing(ArrecadacaoPorTributoValoresDTO::getValorCorrecao));
        comparatorMap.put("valordesconto", Comparator.comparing(ArrecadacaoPorTributoValoresDTO::getValorDesconto));
        comparatorMap.put("valorliquido", Comparator.comparing(ArrecadacaoPorTributoValoresDTO::getValorLiquido));

        if (!pageableSort.isEmpty()) {
            final String[] split = pageableSort.split(" ");
            final String field = split[0];
            // A non-empty sort string must contain a space, or split[1] throws
            // ArrayIndexOutOfBoundsException.
            final String direction = split[1];

            Comparator<ArrecadacaoPorTributoValoresDTO> comparator = comparatorMap.get(field.toLowerCase(Locale.ROOT));
            final Stopwatch stopwatch = Stopwatch.createStarted();
            log.debug("Ordenando resumo arrecadação por tributo...");

            if (comparator != null) {
                // Any direction other than exactly "DESC" sorts ascending.
                if ("DESC".equals(direction)) {
                    comparator = comparator.reversed();
                }

                valoresAgrupados.sort(comparator);
            }

            log.debug("Ordenando resumo arrecadação por tributo levou {}", stopwatch.stop());
        }
    }

    /**
     * Método que soma os valores por tributo
     *
     * @param tributo Tributo informado
     * @param valores Lista de valores agrupados por tributo
     * @return O DTO com os valores somados pelo tributo informado
     */
    private ArrecadacaoPorTributoValoresDTO reduceValorArrecadacao(
            final Optional<String> tributo,
            final List<ArrecadacaoPorTributoValoresDTO> valores) {
        // The identity is a fresh DTO that each step mutates. This only works on a sequential
        // stream, and a new DTO's amount getters must be non-null for add. The restituicao flag
        // ends up as the last item's value.
        return
                valores
                        .stream()
                        .reduce(new ArrecadacaoPorTributoValoresDTO(), (acc, item) -> {
                            tributo.ifPresent(acc::setTributo);
                            acc.setRestituicao(item.isRestituicao());
                            acc.setValorPrincipal(acc.getValorPrincipal().add(item.getValorPrincipal()));
                            acc.setValorJuros(acc.getValorJuros().add(item.getValorJuros()));
                            acc.setValorMulta(acc.getValorMulta().add(item.getValorMulta()));
                            acc.setValorCorrecao(acc.getValorCorrecao().add(item.getValorCorrecao()));
                            acc.setValorDesconto(acc.getValorDesconto().add(item.getValorDesconto()));
                            // Net is accumulated item by item. Principal 100, juros 10, multa 5,
                            // correcao 2 and desconto 7 add 110.
                            acc.setValorLiquido(acc.getValorLiquido().add(calculaValorLiquidoItem(item)));
                            return acc;
                        });
    }

    /**
     * Método que verifica se os valores estão todos zerados
     *
     * @param dto Objeto com os valores a ser verificado
     * @return Um boolean informando se todos os valores estão zerados
     */
    private boolean isValoresZerados(final ArrecadacaoPorTributoValoresDTO dto) {
        // signum is used instead of equals, because BigDecimal.equals treats 0 and 0.00 as
        // different.
        return dto.getValorPrincipal().signum() == 0 &&
               dto.getValorJuros().signum() == 0 &&
               dto.getValorMulta().signum() == 0 &&
               dto.getValorCorrecao().signum() == 0 &&
               dto.getValorDesconto().signum() == 0 &&
               dto.getValorLiquido().signum() == 0;
    }

    /**
     * Método que realiza o cálculo do valor_líquido
     *
     * @param item Item a ser realizado o cálculo do campo valor_líquido
     * @return Valor_líquido calculado
     */
    private BigDecimal calculaValorLiquidoItem(final ArrecadacaoPorTributoValoresDTO item) {
        // Desconto is subtracted. On a negated restitution row, 100, 10, 5, 2, 7 gives −100 − 10 −
        // 5 − 2 + 7 = −110.
        return
                item
                        .getValorPrincipal()
                        .add(item.getValorJuros())
                        .add(item.getValorMulta())
                        .add(item.getValorCorrecao())
                        .subtract(item.getValorDesconto());
    }
}
