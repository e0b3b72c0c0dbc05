/*
 * Streams the rows of one lote CDA as LoteCdaItemDTO through a JDBC cursor, building its SQL per
 * step execution from a resource file and the idLote job parameter.
 */
package br.com.ralronex.tributos.batch.cda.protesto;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.domain.documento.cda.SituacaoLoteCda;
import br.com.ralronex.tributos.dto.LoteCdaItemDTO;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcCursorItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class GeracaoProtestoLoteCdaBatchReader extends JdbcCursorItemReader<LoteCdaItemDTO>{
    public GeracaoProtestoLoteCdaBatchReader(
            @Value("#{jobParameters}") final Map<String, Object> jobParameters,
            DataSource dataSource) {
        super();
        // idLote must be present and a Long. A missing value fails at toString below, and another
        // type fails this cast.
        final Long idLote = (Long) jobParameters.get("idLote");

        // Placeholders are replaced as plain text, not bound as parameters, so the SQL sent holds
        // the literal id and situation values.
        String sql = FileUtils.readResourceAsString("br/com/ralronex/tributos/repository/find-cda-nao-protestado.sql")
                .replace(":idLoteCda", idLote.toString())
                .replace(":protestoGerado", String.valueOf(SituacaoLoteCda.PROTESTO_GERADO.getValue()))
                .replace(":gerandoProtesto", String.valueOf(SituacaoLoteCda.GERANDO_PROTESTO.getValue()));

        this.setFetchSize(1000);
        this.setName("protestoGeracaoCda");
        this.setDataSource(dataSource);
        // Turns off the check that the row mapper left the cursor on the row it was given.
        this.setVerifyCursorPosition(Boolean.FALSE);
        this.setRowMapper(new RalronexBeanPropertyRowMapper<>(LoteCdaItemDTO.class));
        this.setSql(sql);
    }

}
