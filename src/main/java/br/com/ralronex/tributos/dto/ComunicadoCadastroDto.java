/*
 * Flattens a ComunicadoCadastro into plain ids, names and status values, with Lombok generating
 * the accessors and the no-argument constructor that from uses. The from method copies the id
 * sequence, the linked cadastro, pessoa and boleto, the status and contact fields, and the last
 * notification e-mail, which it hands to ComunicadoCadastroNotificacaoEmailDTO.from.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.ComunicadoCadastro;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ComunicadoCadastroDto {

    private Long sequencia;
    private Long idCadastro;
    private Long tipoCadastro;
    private Long cadastroGeral;

    private Long pessoa;
    private String pessoaNome;
    private String cnpjCpf;

    private Long idBloqueto;
    private Long exercicioBloqueto;
    private Long bloqueto;

    private SituacaoComunicadoCadastro situacao;
    private SituacaoNotificacaoComunicadoCadastro situacaoNotificacao;
    private String descricaoSituacao;

    private String mensagemErroBoleto;

    private String emailPessoa;

    private LocalDate dataCiencia;

    private ComunicadoCadastroNotificacaoEmailDTO notificacaoEmail;

    /**
     * The argument and its id must be non-null, because the sequence is read without a check; a
     * null cadastro, pessoa or boleto just leaves its group of fields null.
     */
    public static ComunicadoCadastroDto from(ComunicadoCadastro comunicadoCadastro) {
        ComunicadoCadastroDto dto = new ComunicadoCadastroDto();

        dto.setSequencia(comunicadoCadastro.getId().getSequencia());

        // When cadastroGeral is present, its tipoCadastro must be non-null too, since getValue is
        // called on it directly.
        Optional.ofNullable(comunicadoCadastro.getCadastroGeral()).ifPresent(cad -> {
            dto.setIdCadastro(cad.getId());
            dto.setTipoCadastro(cad.getTipoCadastro().getValue());
            dto.setCadastroGeral(cad.getCadastroGeral());
        });

        Optional.ofNullable(comunicadoCadastro.getPessoa()).ifPresent(pessoa -> {
            dto.setPessoa(pessoa.getId());
            dto.setPessoaNome(pessoa.getNome());
            dto.setCnpjCpf(pessoa.getCnpjCpf());
        });

        Optional.ofNullable(comunicadoCadastro.getBoleto()).ifPresent(boleto -> {
            dto.setIdBloqueto(boleto.getId());
            dto.setExercicioBloqueto(boleto.getExercicioBloqueto());
            dto.setBloqueto(boleto.getBloqueto());
        });

        dto.setSituacao(comunicadoCadastro.getSituacao());
        dto.setDescricaoSituacao(comunicadoCadastro.getDescricaoSituacao());
        dto.setMensagemErroBoleto(comunicadoCadastro.getMensagemErroBoleto());

        dto.setEmailPessoa(comunicadoCadastro.getEmailPessoa());

        dto.setDataCiencia(comunicadoCadastro.getDataCiencia());

        // A null or empty notification list below leaves notificacaoEmail null; the isEmpty filter
        // must run before getLast, which throws NoSuchElementException on an empty list.
        dto.setSituacaoNotificacao(comunicadoCadastro.getSituacaoNotificacao());
        // Only the most recent e-mail notification is exposed
        dto.setNotificacaoEmail(
                Optional.ofNullable(comunicadoCadastro.getNotificacaoEmails())
                        .filter(emails -> !emails.isEmpty())
                        .map(List::getLast)
                        .map(ComunicadoCadastroNotificacaoEmailDTO::from)
                        .orElse(null)
        );

        return dto;
    }
}
