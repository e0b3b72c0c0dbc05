/*
 * Summarises one notary-file import for listing: the static from copies the import entity's fields
 * into an immutable record through the Lombok builder, replacing the linked notary office with
 * just its description.
 */
package br.com.ralronex.tributos.dto.integracaocartorio;

import br.com.ralronex.tributos.domain.integracaocartorio.IntegracaoCartorioImportacao;

import java.time.LocalDate;

import lombok.Builder;

@Builder
public record IntegracaoCartorioImportacaoResumoDTO(
        Long id,
        String nomeArquivo,
        LocalDate dataImportacao,
        String usuario,
        Integer quantidadeDeclaracoes,
        String cns,
        String ibge,
        String periodo,
        LocalDate dataSolicitacao,
        String descricaoCartorio
) {

    /**
     * Every field is copied unchanged, except that descricaoCartorio is null when the import has
     * no notary office linked, unlike the "-" placeholder used in the declaration view.
     */
    public static IntegracaoCartorioImportacaoResumoDTO from(IntegracaoCartorioImportacao importacao) {
        return IntegracaoCartorioImportacaoResumoDTO.builder()
                .id(importacao.getId())
                .nomeArquivo(importacao.getNomeArquivo())
                .dataImportacao(importacao.getDataImportacao())
                .usuario(importacao.getUsuario())
                .quantidadeDeclaracoes(importacao.getQuantidadeDeclaracoes())
                .cns(importacao.getCns())
                .ibge(importacao.getIbge())
                .periodo(importacao.getPeriodo())
                .dataSolicitacao(importacao.getDataSolicitacao())
                .descricaoCartorio(importacao.getCartorio() != null ? importacao.getCartorio().getDescricao() : null)
                .build();
    }
}
