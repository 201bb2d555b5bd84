/*
 * Reasons a UserRepositoryError can carry: further login steps required, a forgot-password invalid
 * state, an unverified email, or a missing attribute.
 */
package com.renbevia.repositoriesimpl.repositories.implementations

enum class UserRepositoryErrorReason {
    LoginRequiresMFA,
    LoginRequiresConfirmSignUp,
    LoginRequiresSettingPassword,
    LoginRequiresResettingPassword,
    LoginRequiresCustomChallenge,
    ForgotPasswordInvalidState,
    EmailNotVerified,
    RenbeviaUserIdAttributeNotFound
}
