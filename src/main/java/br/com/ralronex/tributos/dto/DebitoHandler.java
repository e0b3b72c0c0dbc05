package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * Groups the open-debt rows returned by the AISE web service: installments of the same installment-plan contract
 * and parcela become one row, and for the mobile app every debt becomes one row.
 */
public final class DebitoHandler {

    private DebitoHandler() {
    }

    /**
     * Rows of an installment-plan contract with the same parcela are merged into the first one: values are summed
     * and the other merged rows kept in its debitos. Other rows pass through. The order of first appearance is kept.
     */
    public static List<DebitoDTO> agrupaContratoParcela(List<DebitoDTO> debitos) {
        Map<Object, DebitoDTO> agrupados = new LinkedHashMap<>();
        for (DebitoDTO debito : debitos) {
            if (Boolean.TRUE.equals(debito.contemIdParcelamento()) || Boolean.TRUE.equals(debito.contemNumeroContrato())) {
                List<Object> chave = List.of("CONTRATO",
                        Objects.toString(debito.getIdParcelamento(), ""), Objects.toString(debito.getNumeroContrato(), ""),
                        Objects.toString(debito.getAnoContrato(), ""), Objects.toString(debito.getParcela(), ""));
                agrupa(agrupados, chave, debito);
            } else {
                agrupados.put(new Object(), debito);
            }
        }
        return new ArrayList<>(agrupados.values());
    }

    /**
     * One row per debt (entidade, exercício, cadastro, guia and subdívida) with its installments' values summed and
     * the other merged rows kept in debitos; contract rows are grouped first as in agrupaContratoParcela.
     */
    public static List<DebitoDTO> agrupaDebitoMobile(List<DebitoDTO> debitos) {
        Map<Object, DebitoDTO> agrupados = new LinkedHashMap<>();
        for (DebitoDTO debito : agrupaContratoParcela(debitos)) {
            List<Object> chave = List.of("DEBITO",
                    Objects.toString(debito.getEntidade(), ""), Objects.toString(debito.getExercicio(), ""),
                    Objects.toString(debito.getTipoCadastro(), ""), Objects.toString(debito.getCadastroGeral(), ""),
                    Objects.toString(debito.getGuiaRecolhimento(), ""), Objects.toString(debito.getSubDivida(), ""),
                    Objects.toString(debito.getIdParcelamento(), ""));
            agrupa(agrupados, chave, debito);
        }
        return new ArrayList<>(agrupados.values());
    }

    private static void agrupa(Map<Object, DebitoDTO> agrupados, Object chave, DebitoDTO debito) {
        DebitoDTO grupo = agrupados.get(chave);
        if (Objects.isNull(grupo)) {
            agrupados.put(chave, debito);
            return;
        }
        if (Objects.isNull(grupo.getDebitos())) {
            grupo.setDebitos(new ArrayList<>());
        }
        grupo.getDebitos().add(debito);
        grupo.setValor(soma(grupo.getValor(), debito.getValor()));
        grupo.setValorPrincipal(soma(grupo.getValorPrincipal(), debito.getValorPrincipal()));
        grupo.setValorJuros(soma(grupo.getValorJuros(), debito.getValorJuros()));
        grupo.setValorMulta(soma(grupo.getValorMulta(), debito.getValorMulta()));
        grupo.setValorCorrecao(soma(grupo.getValorCorrecao(), debito.getValorCorrecao()));
        grupo.setValorDescontoPrincipal(soma(grupo.getValorDescontoPrincipal(), debito.getValorDescontoPrincipal()));
        grupo.setValorDescontoJuros(soma(grupo.getValorDescontoJuros(), debito.getValorDescontoJuros()));
        grupo.setValorDescontoMulta(soma(grupo.getValorDescontoMulta(), debito.getValorDescontoMulta()));
        grupo.setValorDescontoCorrecao(soma(grupo.getValorDescontoCorrecao(), debito.getValorDescontoCorrecao()));
        grupo.setValorHonorario(soma(grupo.getValorHonorario(), debito.getValorHonorario()));
    }

    private static BigDecimal soma(BigDecimal a, BigDecimal b) {
        return Optional.ofNullable(a).orElse(BigDecimal.ZERO).add(Optional.ofNullable(b).orElse(BigDecimal.ZERO));
    }

}
