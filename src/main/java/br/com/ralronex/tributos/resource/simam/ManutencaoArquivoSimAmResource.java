/*
 * REST endpoints for maintaining SIM-AM file records: paged listing of one register type within
 * one month, bulk update, per-record assignment of NRCREDITO and NRDIVIDA, and a batch job that
 * assigns both over a month. Listing and bulk update first turn a TipoRegistroSimAm into a typed
 * service through ManutencaoArquivoSimAmFactory, then delegate to it. Each handler builds its
 * month range from exercicio as the year and competencia as the month number. Collaborators are
 * field-injected, and no request state is kept between calls.
 */
package br.com.ralronex.tributos.resource.simam;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.utils.DateUtils;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.BaseArquivoSimAmDTO;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;
import br.com.ralronex.tributos.service.batch.simam.AtribuirNrCreditoNrDividaJobStarter;
import br.com.ralronex.tributos.service.simam.conferencia.manutencaoarquivo.AtribuirNrCreditoService;
import br.com.ralronex.tributos.service.simam.conferencia.manutencaoarquivo.AtribuirNrDividaService;
import br.com.ralronex.tributos.service.simam.conferencia.manutencaoarquivo.ManutencaoArquivoSimAmFactory;
import br.com.ralronex.tributos.service.simam.conferencia.manutencaoarquivo.ManutencaoArquivoSimAmService;

import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/manutencao-arquivo-sim-am")
public class ManutencaoArquivoSimAmResource {

    /**
     * Maps a TipoRegistroSimAm to the service that handles that record type; both findArquivos and
     * updateArquivos route through it.
     */
    @Autowired
    private ManutencaoArquivoSimAmFactory manutencaoArquivoSimAmFactory;

    @Autowired
    private AtribuirNrCreditoService atribuirNrCreditoService;

    @Autowired
    private AtribuirNrDividaService atribuirNrDividaService;

    /**
     * Used only by the batch endpoint, which starts the combined NRCREDITO and NRDIVIDA
     * assignment.
     */
    @Autowired
    private AtribuirNrCreditoNrDividaJobStarter jobStarter;

    @GetMapping
    public ResponseEntity<Page<BaseArquivoSimAmDTO>> findArquivos(@RequestParam("exercicio") Long exercicio,
                                                                  @RequestParam("competencia") Long competencia,
                                                                  @RequestParam("tipo-registro") Long tipoRegistroSimAm,
                                                                  @RequestParam(value = "search", defaultValue = "", required = false) String search,
                                                                  Pageable pageable) {

        // The tipo-registro number is converted with TipoRegistroSimAm.getByCodigo before the
        // factory lookup.
        ManutencaoArquivoSimAmService<BaseArquivoSimAmDTO> service = this.manutencaoArquivoSimAmFactory.getService(TipoRegistroSimAm.getByCodigo(tipoRegistroSimAm));

        // Year and month come from the request and only the day is taken from DateUtils;
        // LocalDate.of throws DateTimeException when competencia is outside 1 to 12.
        LocalDate dataInicial = LocalDate.of(exercicio.intValue(), competencia.intValue(),
                DateUtils.firstDayOfMonth(competencia.intValue(), exercicio.intValue()).getDayOfMonth());

        // Example: competencia 2 in a leap-year exercicio yields the 1st as dataInicial here and
        // the 29th as dataFinal, assuming DateUtils returns the real last day.
        LocalDate dataFinal = LocalDate.of(exercicio.intValue(), competencia.intValue(),
                DateUtils.lastDayOfMonth(competencia.intValue(), exercicio.intValue()).getDayOfMonth());

        return ResponseEntity.ok(service.find(search, dataInicial, dataFinal, pageable));
    }

    @PutMapping
    public ResponseEntity<List<BaseArquivoSimAmDTO>> updateArquivos(@RequestBody List<BaseArquivoSimAmDTO> arquivos) {
        // The record type comes from the first element only, so the whole list goes to that one
        // type's service; an empty list raises EloValidationException before any update.
        ManutencaoArquivoSimAmService<BaseArquivoSimAmDTO> service = this.manutencaoArquivoSimAmFactory.getService(arquivos.stream()
                        .findFirst()
                        .orElseThrow(() -> new EloValidationException("A lista de arquivos a serem alterados não pode estar vazia."))
                        .getTipoRegistroSimAm());

        List<BaseArquivoSimAmDTO> baseArquivoSimAmDTOS = service.updateAll(arquivos);

        // The service reports per-record failures on the returned DTOs rather than by throwing; if
        // any record has an error, the full list comes back with 400 so the client can see which
        // ones failed.
        if (baseArquivoSimAmDTOS.stream().anyMatch(BaseArquivoSimAmDTO::hasError)) {
            return ResponseEntity.badRequest().body(baseArquivoSimAmDTOS);
        }

        return ResponseEntity.ok(baseArquivoSimAmDTOS);
    }

    /**
     * Endpoint para atribuição do NRCREDITO.
     *
     * @param arquivo O arquivo SimAM a ser atribuído o NRCREDITO.
     * @return http status 200 se o registro foi atualizado com sucesso.
     * @see ResponseEntity
     */
    @PutMapping("/update-nrcredito")
    public ResponseEntity<Void> update(@RequestBody BaseArquivoSimAmDTO arquivo) {
        // Any failure has to surface as an exception from the service; otherwise this answers 200
        // with no body.
        atribuirNrCreditoService.atribuirNrCredito(arquivo);
        return ResponseEntity.ok().build();
    }

    /**
     * Endpoint para atribuição do NRDIVIDA.
     *
     * @param registro o arquivo SimAm a ser atribuído o NRDIVIDA.
     * @return http status 200 caso o registro tenha sido atualizado com sucesso.
     * @see ResponseEntity
     */
    @PutMapping("/update-nrdivida")
    public ResponseEntity<Void> findAndSetNrDivida(@RequestBody BaseArquivoSimAmDTO registro) {
        // Same single-record pattern as update, delegating to the NRDIVIDA service.
        atribuirNrDividaService.atribuirNrDivida(registro);
        return ResponseEntity.ok().build();
    }

    @PutMapping("/job/atribuir-nrcredito-nrdivida/start")
    public ResponseEntity<Void> findAndSetNrDividaBatch(@RequestParam("exercicio") Long exercicio,
                                              @RequestParam("competencia") Long competencia,
                                              @RequestParam(value = "tipo-registro", required = false) Long tipoRegistroSimAmCode) {
        // The month range starts on day 1, built directly rather than through DateUtils as
        // findArquivos does.
        LocalDate dataInicial =  LocalDate.of(exercicio.intValue(), competencia.intValue(), 1);
        // TemporalAdjusters.lastDayOfMonth accounts for month length and leap years, e.g.
        // competencia 4 ends on the 30th.
        LocalDate dataFinal = dataInicial.with(TemporalAdjusters.lastDayOfMonth());
        // tipo-registro is optional, so a null code can reach getByCodigo, and whatever it returns
        // is passed to the job starter.
        TipoRegistroSimAm tipoRegistroSimAm = TipoRegistroSimAm.getByCodigo(tipoRegistroSimAmCode);
        // The response is an empty 200 once start returns; no job identifier is sent back to the
        // caller.
        jobStarter.start(dataInicial, dataFinal, tipoRegistroSimAm);
        return ResponseEntity.ok().build();
    }
}
