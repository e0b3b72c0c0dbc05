package br.com.ralronex.tributos.service.acrescimo.calculo.custom;

import br.com.ralronex.tributos.domain.Feriado;
import br.com.ralronex.tributos.domain.FormaCorrecao;
import br.com.ralronex.tributos.domain.acrescimo.TipoJuros;
import br.com.ralronex.tributos.dto.acrescimo.AcrescimoDTO;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

/**
 * Implementations that change correction dates and values per municipality. The default one
 * accepts every CNPJ with index 0. The Maringá one accepts a single CNPJ with index 1.
 */
public interface CustomCorrecao {
    /**
     * Índice para ordenar a implementação
     *
     * @return
     */
    Integer getIndex();

    /**
     * Define quando essa implementação deve ser usada
     *
     * @return
     */
    Boolean accept(String cnpj);

    /**
     * Processa se o serviço vai ou não calcular a data de correção
     *
     * @param dados
     * @param formaCorrecao
     * @param tipoJuros
     * @param feriados
     * @return
     */
    LocalDate processDataCalculo(AcrescimoDTO dados, FormaCorrecao formaCorrecao, TipoJuros tipoJuros, List<Feriado> feriados);

    /**
     * Processa a data final do cálculo, usado devido legislações diferetes por município
     *
     * @param formaCorrecao
     * @param dataLancamento
     * @param dataVencimento
     * @param dataPagamento
     * @param dataFinalCalculo
     * @return
     */
    LocalDate processDataFinalCalculo(FormaCorrecao formaCorrecao, LocalDate dataLancamento, LocalDate dataVencimento, LocalDate dataPagamento, LocalDate dataFinalCalculo);

    /**
     * Processa outros valores que devem ser alterados aṕos o cálculo, usado devido regime de moeda diferentes, ou até de ajustes pontuais
     *
     * @param formaCorrecao
     * @param dataLancamento
     * @param valorCorrecao
     * @return
     */
    BigDecimal processValorCorrecaoAfterCalc(Long formaCorrecao, LocalDate dataLancamento, BigDecimal valorCorrecao);
}
