/*
 * JPA entity storing an access token and an optional refresh token, each with its own expiry,
 * keyed by banco, operation and convenio. Callers set expiries either as LocalDateTime or as an
 * epoch-seconds string, which is converted to the JVM's default zone. isValid and
 * isValidRefreshToken then compare those stored local times against the current system clock.
 */
package br.com.ralronex.tributos.domain.integracoes;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.enums.IntegracaoTokenOperation;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@Entity
@ToString
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor
@Table(name = "tribintegracaotoken")
public class IntegracaoToken implements EloEntity<Long> {

    @Id
    @EloSequence
    @Column(name = "id")
    private Long id;

    @Column(name = "banco")
    private Long banco;

    @Column(name = "operation")
    @Enumerated(EnumType.STRING)
    private IntegracaoTokenOperation operation;

    @Column(name = "valor")
    private String valor;

    @Column(name = "expiracao")
    private LocalDateTime expiracao;

    @Column(name = "valorRefreshToken")
    private String valorRefreshToken;

    @Column(name = "expiracaoRefreshToken")
    private LocalDateTime expiracaoRefreshToken;

    private Long stepExecutionId;

    @Column(name = "idconvenio")
    private Long idConvenio;

    /**
     * Returns false at the exact expiry moment. It throws NullPointerException when expiracao is
     * null, because isBefore rejects a null argument.
     */
    public boolean isValid() {
        LocalDateTime now = LocalDateTime.now();
        return now.isBefore(expiracao);
    }

    /**
     * Same rules as isValid, but applied to the refresh-token expiry.
     */
    public boolean isValidRefreshToken() {
        LocalDateTime now = LocalDateTime.now();
        return now.isBefore(expiracaoRefreshToken);
    }

    /**
     * The string is an absolute epoch-seconds value, not a duration from now. Text that is not
     * numeric throws NumberFormatException.
     */
    public void setExpiracaoRefreshToken(String seconds) {
        expiracaoRefreshToken = Instant.ofEpochSecond(Long.parseLong(seconds))
                .atZone(ZoneId.systemDefault())
                .toLocalDateTime();
    }

    public void setExpiracaoRefreshToken(LocalDateTime expiracaoRefreshToken) {
        this.expiracaoRefreshToken = expiracaoRefreshToken;
    }

    /**
     * Mirrors the refresh-token version. The result depends on the server's default zone, so
     * servers in different zones store different local times for the same input.
     */
    public void setExpiracao(String seconds) {
        expiracao = Instant.ofEpochSecond(Long.parseLong(seconds))
                .atZone(ZoneId.systemDefault())
                .toLocalDateTime();
    }

    public void setExpiracao(LocalDateTime localDateTime) {
        expiracao = localDateTime;
    }

    @Override
    public Long getId() {
        return id;
    }
}
