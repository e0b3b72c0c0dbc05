/*
 * Builds a serializable record of protest-certificate data from a Protesto. The static factory
 * copies the protest and document numbers and years, writes both dates as long-form Brazilian
 * Portuguese text and joins every person linked to the document into one line through
 * formatarPessoa. Lombok generates the accessors, equality and the builder that the factory uses.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.fluent.dataset.DatasetRecord;
import br.com.ralronex.tributos.domain.DocumentoPessoa;
import br.com.ralronex.tributos.domain.protesto.Protesto;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class CertidaoProtestoDTO implements DatasetRecord, Serializable {

    private static final long serialVersionUID = 1L;

    private Long numeroProtesto;
    private Long anoProtesto;
    private Long numeroDocumento;
    private Long anoDocumento;
    private String dataEmissaoProtestoFormatada;
    private String pessoasTexto;
    private String dataEmissaoCertidaoFormatada;
    private String cidadeEmissao;

    public static CertidaoProtestoDTO from(Protesto protesto, String cidadeEmissao) {
        // The pattern gives a two-digit day, the full Portuguese month name and a four-digit year,
        // joined by the literal word "de". The same formatter is used for both dates.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd 'de' MMMM 'de' yyyy", new Locale("pt", "BR"));
        // Each DocumentoPessoa becomes one "name – CPF/CNPJ nº number" entry, and the entries are
        // joined with a comma and a space. A document with no people gives an empty string.
        String pessoasTexto = protesto.getDocumento().getDocumentoPessoas().stream()
                .map(CertidaoProtestoDTO::formatarPessoa)
                .collect(Collectors.joining(", "));
        // A missing protest emission date becomes an empty string, not null. The certificate date
        // is today's date from the system clock at call time, so calls made on either side of
        // midnight differ.
        return CertidaoProtestoDTO.builder()
                .numeroProtesto(protesto.getProtesto())
                .anoProtesto(protesto.getExercicio())
                .numeroDocumento(protesto.getDocumento().getDocumento())
                .anoDocumento(protesto.getDocumento().getExercicio())
                .dataEmissaoProtestoFormatada(
                        protesto.getDataEmissao() != null
                                ? protesto.getDataEmissao().format(formatter) : "")
                .pessoasTexto(pessoasTexto)
                .dataEmissaoCertidaoFormatada(LocalDate.now().format(formatter))
                .cidadeEmissao(cidadeEmissao)
                .build();
    }

    private static String formatarPessoa(DocumentoPessoa documentoPessoa) {
        String nome = documentoPessoa.getPessoa().getNome();
        String cpfCnpj = documentoPessoa.getPessoa().getCnpjCpf();
        // Only FISICA gets the CPF label. Any other type, including a null type, falls through to
        // CNPJ, because FISICA.equals(null) is false.
        if (TipoPessoa.FISICA.equals(documentoPessoa.getPessoa().getTipoPessoa())) {
            return String.format("%s – CPF nº %s", nome, cpfCnpj);
        }
        return String.format("%s – CNPJ nº %s", nome, cpfCnpj);
    }
}
