/*
 * Builds a flat, serializable summary of a Documento for a petition listing. from() copies the
 * identifiers, the registration type and situation descriptions, the taxpayer's name and CPF/CNPJ,
 * the total value, the cancel flag and the issue date. It takes the judicial process number from
 * the first matching debt installment found across the document's certificates. The two static
 * helpers map a DocumentoItemDividaAtiva to the installments of its debt whose id equals
 * DebitoParcelaId.from(item); only the first also requires the installment to be in judicial
 * process. from() leaves statusDebito unset.
 */
package br.com.ralronex.tributos.dto.documento.peticao;

import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaId;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.DocumentoItemDividaAtiva;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ExecucaoPeticaoResponseDTO implements Serializable {

    private Long id;
    private Long documento;
    private Long exercicio;
    private String tipoCadastro;
    private Long cadastroGeral;
    private String nomeContribuinte;
    private String cpfCnpj;

    private String numeroProcessoJudicial;
    private BigDecimal valorTotalPeticao;
    private String situacao;
    private Boolean cancelado;
    private LocalDate dataEmissao;
    private String statusDebito;

    /**
     * A null documento yields a DTO with every field null rather than an exception, because all
     * copying happens inside ifPresent.
     */
    public static ExecucaoPeticaoResponseDTO from(Documento documento) {
        final ExecucaoPeticaoResponseDTO execucaoPeticaoResponseDTO = new ExecucaoPeticaoResponseDTO();
        Optional.ofNullable(documento).ifPresent(doc -> {
            execucaoPeticaoResponseDTO.setId(doc.getId());
            execucaoPeticaoResponseDTO.setDocumento(doc.getDocumento());
            execucaoPeticaoResponseDTO.setExercicio(doc.getExercicio());
            execucaoPeticaoResponseDTO.setTipoCadastro(doc.getTipoCadastro().getDescricao());
            execucaoPeticaoResponseDTO.setCadastroGeral(doc.getCodigoCadastroGeral());

            // The person is optional here: when getPessoa() is null, nomeContribuinte and cpfCnpj
            // stay null.
            Optional.ofNullable(doc.getPessoa()).ifPresent(pessoa -> {
                    execucaoPeticaoResponseDTO.setNomeContribuinte(pessoa.getNome());
                    execucaoPeticaoResponseDTO.setCpfCnpj(pessoa.getCnpjCpf());
            });
            // Processo judicial da primeira parcela em execução entre as certidões da petição
            doc.getCertidoesDividaAtivaPeticao()
                    .stream()
                    .flatMap(certidao -> certidao.getDocumentoItemDividaAtivas().stream())
                    .flatMap(ExecucaoPeticaoResponseDTO::getParcelaByDocumentoItemDividaAtiva)
                    .findFirst()
                    .ifPresent(parcela -> {
                        // Certificates and their items are walked in collection order and
                        // findFirst stops at the first hit; if no installment is in judicial
                        // process, the number stays null.
                        execucaoPeticaoResponseDTO.setNumeroProcessoJudicial(parcela.getProcessoJudicial());
                    });
            // The total is read from the document as is, not summed from the certificates here.
            execucaoPeticaoResponseDTO.setValorTotalPeticao(doc.getValorTotalDividaAtivasPeticao());
            execucaoPeticaoResponseDTO.setSituacao(doc.getSituacao().getDescricao());
            execucaoPeticaoResponseDTO.setCancelado(doc.getCancelado());
            execucaoPeticaoResponseDTO.setDataEmissao(doc.getDataEmissao());
        });

        return execucaoPeticaoResponseDTO;

    }

    /**
     * Returns the installments of the item's debt whose id equals the id built from the item and
     * that report isEmProcessoJudicial(). The stream is empty when none match, which lets flatMap
     * in from() skip the item.
     */
    public static Stream<DebitoParcela> getParcelaByDocumentoItemDividaAtiva(DocumentoItemDividaAtiva documentoItemDividaAtiva) {
        final DebitoParcelaId parcelaEmDividaAtiva = DebitoParcelaId.from(documentoItemDividaAtiva);
        return documentoItemDividaAtiva.getDebito().getParcelas().stream()
                .filter(debitoParcela -> debitoParcela.getId().equals(parcelaEmDividaAtiva)
                        && debitoParcela.isEmProcessoJudicial())
                .collect(Collectors.toList())
                .stream();
    }

    /**
     * Uses the same id match as getParcelaByDocumentoItemDividaAtiva without the judicial-process
     * check, so any installment with an equal id is returned.
     */
    public static Stream<DebitoParcela> getParcelaEmDocumentoItemDividaAtivaSemValidarProcessoJudicial(DocumentoItemDividaAtiva documentoItemDividaAtiva) {
        final DebitoParcelaId parcelaEmDividaAtiva = DebitoParcelaId.from(documentoItemDividaAtiva);
        return documentoItemDividaAtiva.getDebito().getParcelas().stream()
                .filter(debitoParcela -> debitoParcela.getId().equals(parcelaEmDividaAtiva))
                .collect(Collectors.toList())
                .stream();
    }
}
