/*
 * Mutable carrier for a debt's edit fields: reference month and year, distribution, register
 * entry, active-debt and filing dates, and court case number.
 */
package br.com.ralronex.tributos.dto;

import java.time.LocalDate;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString; with no final fields the
 * generated constructor takes no arguments.
 */
@Data
public class DebitoEditarParcelasDTO {
    private Long id;

    /**
     * Month and year are separate nullable Long values, and nothing here checks their range.
     */
    private Long mesReferencia;

    private Long anoReferencia;

    private Long idCartorio;

    private Long numeroDistribuicao;

    private LocalDate dataDistribuicao;

    private Long livro;

    private Long numeroFolha;

    private Long numeroInscricao;

    private LocalDate dataDividaAtiva;

    private LocalDate dataAjuizamento;

    private Long processoJudicial;
}
