/*
 * Flattens a LivroRegistro entity into a transfer object. The static factory of reads the book's
 * composite key, the person, the general registry and the parcels, then copies their values
 * through Lombok-generated setters. The reversal flag is not stored on the entry but derived from
 * the entry's parcels.
 */
package br.com.ralronex.tributos.dto.dividaativa;

import br.com.ralronex.tributos.domain.LivroParcelaTributo;
import br.com.ralronex.tributos.domain.LivroRegistro;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class LivroRegistroDTO {

    private Long entidade;
    private Long exercicio;
    private Long livro;
    private Long sequencia;
    private Long numeroFolha;
    private Long sequenciaFolha;
    private Long numeroInscricao;
    private Long pessoaId;
    private String pessoaNome;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private BigDecimal valorTotal = BigDecimal.ZERO;
    /**
     * Defaults to FALSE, but of always overwrites it with the value derived from the parcels.
     */
    private Boolean estornado = Boolean.FALSE;
    private LocalDate dataInscricao;
    /**
     * of never assigns this field, so it stays null unless a caller sets it.
     */
    private LocalDate dataEstorno;

    public static LivroRegistroDTO of(LivroRegistro livroRegistro) {
        LivroRegistroDTO livroRegistroDTO = new LivroRegistroDTO();
        livroRegistroDTO.setEntidade(livroRegistro.getId().getLivro().getId().getEntidade());
        livroRegistroDTO.setExercicio(livroRegistro.getId().getLivro().getId().getExercicio());
        livroRegistroDTO.setLivro(livroRegistro.getId().getLivro().getId().getLivro());
        livroRegistroDTO.setSequencia(livroRegistro.getId().getSequencia());
        livroRegistroDTO.setNumeroFolha(livroRegistro.getNumeroFolha());
        livroRegistroDTO.setSequenciaFolha(livroRegistro.getSequenciaFolha());
        livroRegistroDTO.setNumeroInscricao(livroRegistro.getNumeroInscricao());
        livroRegistroDTO.setPessoaId(livroRegistro.getPessoa().getId());
        livroRegistroDTO.setPessoaNome(livroRegistro.getPessoa().getNome());
        livroRegistroDTO.setTipoCadastro(livroRegistro.getCadastroGeral().getTipoCadastro().getValue());
        livroRegistroDTO.setCadastroGeral(livroRegistro.getCadastroGeral().getCadastroGeral());
        livroRegistroDTO.setValorTotal(livroRegistro.getValorTotal());
        // True only when every parcel is reversed. allMatch on an empty parcel list yields true,
        // so an entry with no parcels counts as reversed.
        livroRegistroDTO.setEstornado(livroRegistro.getParcelaTributos().stream().allMatch(LivroParcelaTributo::getEstornado));
        livroRegistroDTO.setDataInscricao(livroRegistro.getDataInscricao());
        return livroRegistroDTO;
    }

}
