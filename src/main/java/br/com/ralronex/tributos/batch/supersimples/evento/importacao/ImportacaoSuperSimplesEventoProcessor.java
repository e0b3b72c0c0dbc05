/*
 * Turns each parsed line of a Super Simples event file into a row entity keyed by the file and a
 * running sequence number. beforeStep loads the file entity once from the idArquivoEvento job
 * parameter and resets the sequence. process then copies the text fields as they are and converts
 * the numeric, date and date-time fields through FileUtils helpers. Step scope gives each step
 * execution its own processor, so the file and the counter are not shared across runs.
 */
package br.com.ralronex.tributos.batch.supersimples.evento.importacao;

import br.com.ralronex.tributos.domain.supersimples.evento.SuperSimplesArquivoEvento;
import br.com.ralronex.tributos.domain.supersimples.evento.SuperSimplesArquivoEventoCnpj;
import br.com.ralronex.tributos.domain.supersimples.evento.SuperSimplesArquivoEventoCnpjId;
import br.com.ralronex.tributos.dto.supersimples.evento.SuperSimplesArquivoEventoCnpjDTO;
import br.com.ralronex.tributos.repository.supersimples.evento.SuperSimplesArquivoEventoRepository;
import br.com.ralronex.tributos.util.DateUtils;
import br.com.ralronex.tributos.util.FileUtils;

import java.util.concurrent.atomic.AtomicLong;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@RequiredArgsConstructor
@StepScope
public class ImportacaoSuperSimplesEventoProcessor implements ItemProcessor<SuperSimplesArquivoEventoCnpjDTO, SuperSimplesArquivoEventoCnpj> {

    private final SuperSimplesArquivoEventoRepository superSimplesArquivoEventoRepository;

    /**
     * Loaded once in beforeStep and set on every row's key, so every row of the step points to the
     * same file.
     */
    private SuperSimplesArquivoEvento arquivoEvento;
    /**
     * Counter for the sequence part of the key; it is reset to 0 for each step, so the first row
     * gets 1, the second gets 2, and so on.
     */
    private AtomicLong sequencia;

    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        final var idArquivoEvento = stepExecution.getJobExecution()
                .getJobParameters()
                .getLong("idArquivoEvento");
        this.arquivoEvento = superSimplesArquivoEventoRepository.findOne(idArquivoEvento);
        this.sequencia = new AtomicLong(0);
    }

    @Override
    public SuperSimplesArquivoEventoCnpj process(SuperSimplesArquivoEventoCnpjDTO dto) {
        final var entity = new SuperSimplesArquivoEventoCnpj();

        final var id = new SuperSimplesArquivoEventoCnpjId();
        id.setArquivoEvento(this.arquivoEvento);
        id.setSequencia(sequencia.incrementAndGet());
        entity.setId(id);

        entity.setCnpj(dto.getCnpj());
        // Numeric fields arrive as text and go through tryParseLongOrNull; what reaches the entity
        // for blank or non-numeric text depends on that helper.
        entity.setCodigoEvento(FileUtils.tryParseLongOrNull(dto.getEvento()));
        entity.setCodigoUnidadeAdministrativa(FileUtils.tryParseLongOrNull(dto.getCodigoUnidadeAdministrativa()));
        // The effect and motivating-fact dates use the same yyyy-MM-dd HH:mm:ss pattern as the
        // occurrence timestamp, but are parsed to dates.
        entity.setDataEfeito(FileUtils.tryParseLocalDateOrNull(dto.getDataEfeito(), DATE_TIME_FORMAT));
        entity.setDataFatoMotivador(FileUtils.tryParseLocalDateOrNull(dto.getDataFatoMotivador(), DATE_TIME_FORMAT));
        entity.setCodigoUf(dto.getCodigoUf());
        entity.setCodigoMunicipio(FileUtils.tryParseLongOrNull(dto.getCodigoMunicipio()));
        entity.setNatureza(dto.getNatureza());
        entity.setNumeroOpcao(FileUtils.tryParseLongOrNull(dto.getNumeroOpcao()));
        entity.setNumeroOpcaoSimei(FileUtils.tryParseLongOrNull(dto.getNumeroOpcaoSimei()));
        entity.setProcessoAdministrativo(dto.getProcessoAdministrativo());
        entity.setProcessoJudicial(dto.getProcessoJudicial());
        entity.setObservacao(dto.getObservacao());
        entity.setTipoRegistro(dto.getTipoRegistro());

        // One timestamp column supplies two entity fields: the date part and an hour string built
        // by DateUtils; when parsing yields null, both fields stay unset.
        final var dateTimeOcorrencia = FileUtils.tryParseLocalDateTimeOrNull(dto.getDataHoraOcorrencia(), DATE_TIME_FORMAT);

        if (dateTimeOcorrencia != null) {
            entity.setDataOcorrencia(dateTimeOcorrencia.toLocalDate());
            entity.setHoraOcorrencia(DateUtils.localDateTimeToHoraFormatoBrasileiro(dateTimeOcorrencia));
        }

        return entity;
    }
}
