/*
 * Computes, for a requerimento type and one cadastro, the tax value of each item of that type. It
 * loads the TipoRequerimento, fetches the calculation formulas of its divida for the divida's
 * exercicio, and runs them through CalculoTributoExecucaoService filtered to the requested
 * cadastro. The results are summed per tributo and matched to the type's items by tributo.
 * Everything runs in a read-only transaction.
 */
package br.com.ralronex.tributos.service.requerimento;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.calculo.domain.CalculoCadastro;
import br.com.ralronex.tributos.calculo.domain.CalculoResultado;
import br.com.ralronex.tributos.calculo.dto.CadastroCalculoRoot;
import br.com.ralronex.tributos.calculo.repository.CalculoTributoRepository;
import br.com.ralronex.tributos.calculo.service.CalculoTributoExecucaoService;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.TipoRequerimento;
import br.com.ralronex.tributos.domain.calculo.CalculoTributo;
import br.com.ralronex.tributos.dto.requerimento.CalculoTipoRequerimentoItemResultDTO;
import br.com.ralronex.tributos.dto.requerimento.CalculoTipoRequerimentoRequest;
import br.com.ralronex.tributos.repository.TipoRequerimentoRepository;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class CalculoTipoRequerimentoService {
    private final TipoRequerimentoRepository tipoRequerimentoRepository;
    private final CalculoTributoRepository calculoTributoRepository;
    private final CalculoTributoExecucaoService calculoTributoExecucaoService;

    @Transactional(readOnly = true)
    public List<CalculoTipoRequerimentoItemResultDTO> calcular(CalculoTipoRequerimentoRequest request) {
        TipoRequerimento tipoRequerimento = tipoRequerimentoRepository.findById(request.getIdTipoRequerimento())
                .orElseThrow(() -> new EloValidationException("Tipo de Requerimento não encontrado."));

        // With no divida or no items there is nothing to compute, so an empty list is returned
        // rather than an error.
        if (tipoRequerimento.getDivida() == null || tipoRequerimento.getItens().isEmpty()) {
            return Collections.emptyList();
        }

        Divida divida = tipoRequerimento.getDivida();
        List<CalculoTributo> formulas = calculoTributoRepository.findByDividasAndExercicioJoinFetchScript(
                Collections.singletonList(divida.getId()),
                divida.getExercicio()
        );

        // A divida without formulas for its exercicio is treated as a configuration error, unlike
        // the empty cases above.
        if (formulas.isEmpty()) {
            throw new EloValidationException("Não foram encontradas fórmulas de cálculo");
        }

        // With cadastro 10 and tipoCadastro 2 the filter reads "cadastrogeral.cadastrogeral = 10
        // and cadastrogeral.tipocadastro = 2".
        String filtro = String.format("cadastrogeral.cadastrogeral = %s and cadastrogeral.tipocadastro = %s",
                request.getCadastro(), request.getTipoCadastro());

        List<CadastroCalculoRoot<Long>> roots = calculoTributoExecucaoService.calcular(
                formulas,
                divida.getExercicio(),
                filtro,
                null,
                Boolean.FALSE,
                LocalDate.now() // Data de cálculo hoje
        );

        // An empty result is an error here, whereas a type with no divida or no items silently
        // yields an empty list.
        if (roots.isEmpty()) {
            throw new EloValidationException("Nenhum resultado de cálculo retornado para o cadastro informado.");
        }

        // Assume-se um único resultado para o cadastro
        CadastroCalculoRoot<Long> root = roots.get(0);
        // Only the first root is converted; results of any further roots are dropped. Each
        // converted result points to its CalculoTributo, whose tributo code keys the map below.
        CalculoCadastro cc = CalculoCadastro.from(root);

        // Agrupa valores por tributo calculado. Somamos caso haja mais de uma linha por tributo.
        Map<String, BigDecimal> valorPorTributo = cc.getResultados().stream()
                .collect(Collectors.toMap(
                        resultado -> resultado.getCalculoTributo().getTributo().getTributo(),
                        CalculoResultado::getValorTotal,
                        BigDecimal::add
                ));

        // Items whose tributo has no computed value are dropped, so the list can be shorter than
        // the type's items. Each kept item gets the summed total; for example, results of 30.00
        // and 12.50 for the same tributo give that item 42.50, and items sharing a tributo all
        // receive the same total.
        return tipoRequerimento.getItens().stream()
                .filter(item -> valorPorTributo.containsKey(item.getTributo()))
                .map(item -> new CalculoTipoRequerimentoItemResultDTO(
                        item.getId(),
                        valorPorTributo.get(item.getTributo())
                ))
                .collect(Collectors.toList());
    }
}
