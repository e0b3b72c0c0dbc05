/*
 * Builds autocomplete metadata for calculation formulas, both by reflection and from value tables.
 * Fields annotated with AutoCompleteDetail become CampoDetalheDTO entries whose type comes from
 * parseClass. Annotated methods become FuncaoDetalheDTO entries that describe their parameters.
 * TabelaValor rows are mapped into the same FuncaoDetalheDTO shape. All methods are static and
 * keep no state.
 */
package br.com.ralronex.tributos.calculo.helpers;

import br.com.ralronex.tributos.calculo.annotations.AutoCompleteDetail;
import br.com.ralronex.tributos.calculo.annotations.AutoCompleteParameter;
import br.com.ralronex.tributos.calculo.domain.TabelaValor;
import br.com.ralronex.tributos.calculo.domain.TabelaValorColuna;
import br.com.ralronex.tributos.calculo.dto.CampoDetalheDTO;
import br.com.ralronex.tributos.calculo.dto.FuncaoDetalheDTO;
import br.com.ralronex.tributos.calculo.exception.CalculoException;
import br.com.ralronex.tributos.domain.camposdinamicos.TipoCampo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class AuxiliaresCalculoHelper {

    /**
     * Concatenates the per-class lists in the map's iteration order. Each class's part is sorted,
     * but the combined list is not sorted again, and an empty map yields an empty list.
     */
    public static List<CampoDetalheDTO> extractCampoDetalheDTO(Map<Class<?>, CampoDetalheDTO.OrigemCampoDetalhe> inputs) {
        List<CampoDetalheDTO> response = new ArrayList<>();

        inputs.forEach((clazz, origem) -> {
            response.addAll(extractCampos(clazz, origem));
        });

        return response;
    }

    /**
     * Only fields declared on the class itself are scanned, not inherited ones. Every entry gets
     * the same origem, so the origem-then-name sort orders them by field name alone.
     */
    public static List<CampoDetalheDTO> extractCampos(Class<?> classToExtract, CampoDetalheDTO.OrigemCampoDetalhe origem) {
        return Stream.of(classToExtract.getDeclaredFields())
                .filter(field -> field.isAnnotationPresent(AutoCompleteDetail.class))
                .map(field -> {
                    AutoCompleteDetail annotation = field.getAnnotation(AutoCompleteDetail.class);
                    return new CampoDetalheDTO(field.getName(), annotation.label(), origem, parseClass(field.getType()));
                })
                .sorted(Comparator.comparing(CampoDetalheDTO::getOrigem).thenComparing(CampoDetalheDTO::getNome))
                .collect(Collectors.toList());
    }

    /**
     * Matches exact classes only: a Long field maps to INTEIRO and a Double to DECIMAL. Primitives
     * such as long or double, and every other type, fall back to TEXTO.
     */
    private static TipoCampo parseClass(Class<?> type) {
        return Map.of(Long.class, TipoCampo.INTEIRO, Double.class, TipoCampo.DECIMAL)
                .getOrDefault(type, TipoCampo.TEXTO);
    }

    /**
     * Scans only methods declared directly on the class and returns them sorted by method name.
     */
    public static List<FuncaoDetalheDTO> extractFuncaoDetalheDTO(Class<?> calculoContext) {
        return Stream.of(calculoContext.getDeclaredMethods())
                .filter(field -> field.isAnnotationPresent(AutoCompleteDetail.class))
                .map(method -> {
                    // Any parameter without AutoCompleteParameter aborts the whole extraction with
                    // CalculoException, which is thrown when the stream is collected.
                    if (Stream.of(method.getParameters())
                            .anyMatch(parameter -> !parameter.isAnnotationPresent(AutoCompleteParameter.class))) {
                        throw new CalculoException(String.format("O método %s possui parâmetros sem a anotação @AutoCompleteParameter", method.getName()));
                    }
                    AutoCompleteDetail annotation = method.getAnnotation(AutoCompleteDetail.class);
                    FuncaoDetalheDTO detail = new FuncaoDetalheDTO();
                    detail.setNome(method.getName());
                    detail.setDescricao(annotation.label());
                    detail.setNumeroParametros(method.getParameterCount());
                    // Joins the annotation values in declaration order. Parameters annotated "ano"
                    // and "valor" give "ano, valor", and a method without parameters gets an empty
                    // string with a count of 0.
                    String nomeParametros = Stream.of(method.getParameters())
                            .map(parameter -> {
                                AutoCompleteParameter parameterAnnotation = parameter.getAnnotation(AutoCompleteParameter.class);
                                return parameterAnnotation.value();
                            })
                            .collect(Collectors.joining(", "));
                    detail.setNomeParametros(nomeParametros);
                    return detail;
                })
                .sorted(Comparator.comparing(FuncaoDetalheDTO::getNome))
                .collect(Collectors.toList());
    }

    /**
     * Treats each TabelaValor as a function: its parameter columns give the count, and their
     * descriptions, joined by ", ", give the parameter names. Results are sorted by name, like the
     * reflected functions.
     */
    public static List<FuncaoDetalheDTO> mapToFuncaoDetalheDTO(List<TabelaValor> tabelaValor) {
        return tabelaValor.stream()
                .map(item -> {
                    FuncaoDetalheDTO detail = new FuncaoDetalheDTO();
                    detail.setNome(item.getNome());
                    detail.setDescricao(item.getDescricao());
                    List<TabelaValorColuna> colunasParametros = item.getColunasParametros();
                    detail.setNumeroParametros(colunasParametros.size());
                    String nomeParametros = colunasParametros
                            .stream()
                            .map(TabelaValorColuna::getDescricao)
                            .collect(Collectors.joining(", "));
                    detail.setNomeParametros(nomeParametros);
                    return detail;
                })
                .sorted(Comparator.comparing(FuncaoDetalheDTO::getNome))
                .collect(Collectors.toList());
    }
}
