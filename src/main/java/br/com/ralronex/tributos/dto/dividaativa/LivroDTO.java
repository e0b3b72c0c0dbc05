/*
 * Flattens a Livro entity into a mutable Lombok data object. It copies the entity's composite id
 * parts, dates, user, flags and monetary totals, plus an optional record count. When the book has
 * a batch job execution, it also copies that job's id and status. The of factory is ofWithTotal
 * with a null count.
 */
package br.com.ralronex.tributos.dto.dividaativa;

import br.com.ralronex.tributos.domain.Livro;
import br.com.ralronex.tributos.enums.TipoLivroDividaAtiva;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;

import lombok.Data;

@Data
public class LivroDTO {

    private Long entidade;

    private Long exercicio;

    private Long livro;

    private LocalDate dataInclusao;

    private String usuario;

    /**
     * The zero and FALSE defaults apply only to instances built with the constructor; ofWithTotal
     * overwrites them with the entity's values, even null ones.
     */
    private Boolean englobaParcelas = Boolean.FALSE;

    private BigDecimal valorTotal = BigDecimal.ZERO;

    private BigDecimal valorTotalOriginal = BigDecimal.ZERO;

    private BigDecimal valorTotalJuros = BigDecimal.ZERO;

    private BigDecimal valorTotalMulta = BigDecimal.ZERO;

    private BigDecimal valorTotalCorrecao = BigDecimal.ZERO;

    /**
     * Filled only from the caller's argument, so it stays null when built through of.
     */
    private Long totalRegistros;

    private Long numeroRegistroFolha;

    private Long idJob;

    /**
     * Holds the job status converted with toString, not the status object itself.
     */
    private String jobStatus;

    private TipoLivroDividaAtiva tipoLivro;

    public static LivroDTO of(final Livro livro){
        return ofWithTotal(livro, null);
    }

    public static LivroDTO ofWithTotal(final Livro livro, final Long totalRegistros){
        final LivroDTO livroDTO = new LivroDTO();

        livroDTO.setEntidade(livro.getId().getEntidade());
        livroDTO.setExercicio(livro.getId().getExercicio());
        livroDTO.setLivro(livro.getId().getLivro());
        livroDTO.setDataInclusao(livro.getDataInclusao());
        livroDTO.setUsuario(livro.getUsuario());
        livroDTO.setEnglobaParcelas(livro.getEnglobaParcelas());
        livroDTO.setValorTotal(livro.getValorTotal());
        livroDTO.setValorTotalOriginal(livro.getValorTotalOriginal());
        livroDTO.setValorTotalJuros(livro.getValorTotalJuros());
        livroDTO.setValorTotalMulta(livro.getValorTotalMulta());
        livroDTO.setValorTotalCorrecao(livro.getValorTotalCorrecao());
        livroDTO.setTotalRegistros(totalRegistros);
        livroDTO.setNumeroRegistroFolha(livro.getNumeroRegistroFolha());
        livroDTO.setTipoLivro(livro.getTipoLivro());

        // A book with no job execution skips this block, leaving idJob and jobStatus null instead
        // of failing on getId.
        if(Objects.nonNull(livro.getBatchJobExecution())) {
            livroDTO.setIdJob(livro.getBatchJobExecution().getId());
            livroDTO.setJobStatus(livro.getBatchJobExecution().getStatus().toString());
        }

        return livroDTO;
    }

}
