/*
 * Drives generation of the dívida ativa book. It filters eligible debt installments, starts a
 * batch job that builds the book as a simulation or as an effective book, and turns a stored
 * simulated book into an effective one. Each route that takes a filter first passes its entity and
 * inscription date to ValidaDataMovimentacaoService.validaMesEDia. The job routes hand a filter
 * and a TipoLivroDividaAtiva to LivroDividaAtivaJobStarter. The efetivar route rebuilds that
 * filter from the stored book through GeraLivroDividaAtivaService.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.tributos.domain.Livro;
import br.com.ralronex.tributos.domain.LivroId;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.dto.dividaativa.FiltroGeraLivroDTO;
import br.com.ralronex.tributos.dto.dividaativa.GeraLivroDebitoParcelaDTO;
import br.com.ralronex.tributos.enums.TipoLivroDividaAtiva;
import br.com.ralronex.tributos.repository.GeraLivroRepository;
import br.com.ralronex.tributos.service.GeraLivroDividaAtivaService;
import br.com.ralronex.tributos.service.LivroService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.ValidaDataMovimentacaoService;
import br.com.ralronex.tributos.service.batch.LivroDividaAtivaJobStarter;

import javax.validation.Valid;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/gera-livro-divida-ativa")
@AllArgsConstructor
public class GeraLivroResource {

    private final ParametroGeralService            parametroGeralService;
    private final GeraLivroRepository              geraLivroRepository;
    private final LivroDividaAtivaJobStarter       livroDividaAtivaJobStarter;
    private final ValidaDataMovimentacaoService    validaDataMovimentacaoService;
    private final GeraLivroDividaAtivaService      geraLivroDividaAtivaService;
    private final LivroService                     livroService;

    @PostMapping("/filtrar-debitos")
    public ResponseEntity<Page<GeraLivroDebitoParcelaDTO>> search(@RequestBody FiltroGeraLivroDTO filtro, Pageable pageable){
        // The validation result is ignored, so it can only stop the request by throwing, and it
        // runs before any query.
        validaDataMovimentacaoService.validaMesEDia(filtro.getEntidade(), filtro.getDataInscricao());

        // Per-installment inscription is chosen only when the TIPO_INSCRICAO_DIVIDA_ATIVA
        // parameter of the tax module is exactly "P". Any other value, including null, gives
        // false.
        Boolean inscricaoPorParcela = "P".equals(parametroGeralService.getParamValueAsString(ParametroGeralEnum.TIPO_INSCRICAO_DIVIDA_ATIVA, ModuloEnum.MODULO_TRIBUTARIO.getValue()));

        // The flag shapes the filter object; the client's Pageable controls paging, and entidade
        // is also passed separately to the repository.
        Page<GeraLivroDebitoParcelaDTO> result = geraLivroRepository.getDebitoParcelas(filtro.getFiltro(inscricaoPorParcela),
                                                                                             pageable,
                                                                                             filtro.getEntidade());

        return ResponseEntity.ok(result);
    }


    @PostMapping
    public ResponseEntity<Void> geraLivroDividaAtiva(@Valid @RequestBody FiltroGeraLivroDTO filtro) {
        validaDataMovimentacaoService.validaMesEDia(filtro.getEntidade(), filtro.getDataInscricao());
        // Starts an EFETIVO run with no existing book id and answers 200 as soon as startJob
        // returns.
        livroDividaAtivaJobStarter.startJob(filtro, TipoLivroDividaAtiva.EFETIVO, null, null);
        return ResponseEntity.ok().build();
    }

    @PostMapping("/simular")
    public ResponseEntity<Void> simularLivroDividaAtiva(@Valid @RequestBody FiltroGeraLivroDTO filtro) {
        validaDataMovimentacaoService.validaMesEDia(filtro.getEntidade(), filtro.getDataInscricao());
        // Same flow as the route above but with SIMULACAO, which produces the kind of book the
        // efetivar route can later make effective.
        livroDividaAtivaJobStarter.startJob(filtro, TipoLivroDividaAtiva.SIMULACAO, null, null);
        return ResponseEntity.ok().build();
    }

    @PostMapping("/{entidade}/{exercicio}/{livro}/efetivar")
    public ResponseEntity<Void> efetivarSimulacao(@PathVariable(name = "entidade") Long entidade,
                                                  @PathVariable(name = "exercicio") Long exercicio,
                                                  @PathVariable(name = "livro") Long livro) {

        // The book key is composite. For example, POST /10/7/3/efetivar yields LivroId.of(10, 7,
        // 3).
        LivroId idLivro = LivroId.of(entidade, exercicio, livro);

        Livro livroEntity = livroService.findOne(idLivro);
        // A book that is already effective is refused with 422 Unprocessable Entity, and no job is
        // started.
        if (livroEntity.isEfetivo()) {
            return ResponseEntity.unprocessableEntity().build();
        }

        // This route takes no body, so the filter is rebuilt from the stored book.
        FiltroGeraLivroDTO filtro = geraLivroDividaAtivaService.getFiltroByLivro(livroEntity);

        // Unlike the other two job routes, this one passes the existing book id to the starter
        // together with the EFETIVO type.
        livroDividaAtivaJobStarter.startJob(filtro, TipoLivroDividaAtiva.EFETIVO, idLivro, null);

        return ResponseEntity.ok().build();
    }

}
